/*
 * Info screen for resetting the local code. It sets up a toolbar with an up arrow and applies
 * custom fonts to its texts, and its button opens the local-code screen in the new-code mode.
 * Unlike the login flow, the code screen is started without task flags, so back from it returns
 * here.
 */
package ru.garnono.lk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.view.FontCache;

public class NewLocalPassActivity extends AppCompatActivity {

    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface regularFont;
    TextView titleView;
    TextView textView;
    Button button;
    Toolbar toolbar;

    /**
     * Must run after the toolbar view is found; setSupportActionBar has to come first so that
     * getSupportActionBar returns this toolbar's bar.
     */
    private void setupToolbar() {
        toolbar.setTitle("Cбросить код");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_local_pass);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", this);
        titleView = (TextView) findViewById(R.id.restore_title);
        textView = (TextView) findViewById(R.id.restore_text);
        button = (Button) findViewById(R.id.button2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localAuthIntent;
                localAuthIntent = new Intent(NewLocalPassActivity.this, LocalAuthActivity.class);
                // This mode extra asks the code screen to create a new code; the login screen
                // passes isCreateFirst instead.
                localAuthIntent.putExtra("mode", "isCreateNewCode");
                startActivity(localAuthIntent);
            }
        });
        titleView.setTypeface(boldFont);
        textView.setTypeface(regularFont);
        button.setTypeface(regularFont);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Returning true marks the up arrow as handled after going back; other items go to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
