/*
 * Shows a screen titled as a notification history, with a back arrow, and opens the local Realm
 * store named lk.pushes.realm to query all RealmRecord entries. The Realm instance is opened in
 * onCreate and closed in onDestroy, so it lives exactly as long as the activity.
 */
package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.RealmRecord;
import ru.garnono.lk.model.App;

public class PushHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    App app;
    Realm realm;

    /**
     * Must run after setSupportActionBar in onCreate, because getSupportActionBar has to return
     * the action bar backed by this toolbar; setTitle sets the activity title, which that action
     * bar displays.
     */
    private void setupToolbar() {
        setTitle("История уведомлений");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_blade);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here, before setupToolbar configures it.
        setSupportActionBar(toolbar);
        app = (App) getApplicationContext();

        setupToolbar();
        // A Realm file is identified by its name, so any code using this same configuration
        // reaches the same stored records.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name("lk.pushes.realm")
                .schemaVersion(0)
                .build();
        realm = Realm.getInstance(configuration);
        // Loads the stored records; the copied list is not used further.
        new ArrayList<>(realm.where(RealmRecord.class).findAll());
    }

    /**
     * Balances the Realm.getInstance call in onCreate; every instance opened must be closed to
     * release the file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Home acts like back and is reported as handled; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
