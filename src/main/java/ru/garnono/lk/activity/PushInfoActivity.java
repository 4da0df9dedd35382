/*
 * Explains notifications and sends the user to the system settings where they can be enabled for
 * this app. onCreate looks up the views and then calls setupToolbar, which itself installs the
 * toolbar as the action bar, so the lookup must come first. The button picks a settings screen by
 * API level. The header image gets a fixed aspect ratio. Home behaves as back.
 */
package ru.garnono.lk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.view.AspectImageView;
import ru.garnono.lk.view.FontCache;

public class PushInfoActivity extends AppCompatActivity {

    AspectImageView image;
    TextView titleView;
    Toolbar toolbar;
    Button button;
    Typeface typeface;

    private void setupToolbar() {
        toolbar.setTitle("Уведомления");
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(this.toolbar);
        // These calls rely on setSupportActionBar just above; without it getSupportActionBar()
        // returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_info);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        image = (AspectImageView) findViewById(R.id.mIMG);
        titleView = (TextView) findViewById(R.id.tTitle);
        button = (Button) findViewById(R.id.button);

        setupToolbar();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 21 the per-app notification settings screen is opened, with the package
                // name and uid as extras (8.0 and newer read the package from the
                // android.provider.extra.APP_PACKAGE extra). Older versions get the general app
                // details page for this package instead.
                if(Build.VERSION.SDK_INT >= 21) {
                    Intent i = new Intent();
                    i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    i.putExtra("app_package", getPackageName());
                    i.putExtra("app_uid", getApplicationInfo().uid);
                    i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(i);
                }else{
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package: data URI selects this app's entry on the details page.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                }
            }
        });

        typeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        titleView.setTypeface(typeface);

        // The ratio is set first and then switched on; how the width is turned into a height is
        // defined inside AspectImageView.
        image.setAspectRatio(0.56f);
        image.setAspectRatioEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, as back; every other id goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }

}
