/*
 * Shows two store links, each button opening the store listing of another app, with one typeface
 * applied to both titles and both buttons. onCreate inflates the layout and installs the toolbar
 * as the action bar before setupToolbar configures it. It then wires both buttons to openStore,
 * which tries the market: scheme first and falls back to the web listing when nothing handles that
 * scheme. The toolbar's home arrow acts as back.
 */
package ru.garnono.lk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.view.FontCache;

public class GarnonoAppsActivity extends AppCompatActivity {

    TextView fileTitle;
    TextView mgTitle;
    Button fileButton;
    Button mgButton;
    Toolbar toolbar;
    private Typeface typeface;

    private void openStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void setupToolbar() {
        setTitle("Приложения «Пример.ру»");
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));

        // getSupportActionBar() returns the toolbar only after setSupportActionBar has run in
        // onCreate, so setupToolbar must be called after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garnono_apps);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();

        // The typeface is loaded from an asset path through FontCache, and the single result is
        // shared by the four views below.
        typeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        mgButton = (Button) findViewById(R.id.mgButton);
        fileButton = (Button) findViewById(R.id.fileButton);
        mgTitle = (TextView) findViewById(R.id.mgTitle);
        fileTitle = (TextView) findViewById(R.id.fileTitle);

        mgTitle.setTypeface(typeface);
        fileTitle.setTypeface(typeface);

        fileButton.setTypeface(typeface);
        mgButton.setTypeface(typeface);

        mgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore("garnono.moigorod");
            }
        });

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore("ru.garnono.file");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up arrow) item is handled here, and it maps to back navigation; every
        // other id goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }

}
