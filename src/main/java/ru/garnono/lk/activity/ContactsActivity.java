/*
 * Shows a static contacts screen. It applies Panton typefaces from FontCache to a fixed set of
 * text views and a button, and sets up a toolbar with a back arrow. Pressing the button opens a
 * PDF link in an external viewer. All views are looked up once in onCreate.
 */
package ru.garnono.lk.activity;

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

public class ContactsActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView text0;
    TextView text10;
    TextView text11;
    TextView text21;
    TextView text01;
    TextView text1;
    TextView text2;
    TextView text12;
    TextView text13;
    TextView text22;
    Button downloadButton;

    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    /**
     * The title is set on the toolbar before it becomes the action bar; getSupportActionBar refers
     * to this toolbar only after setSupportActionBar.
     */
    private void setupToolbar() {
        toolbar.setTitle("Контакты");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        downloadButton = (Button) findViewById(R.id.mButton);

        downloadButton.setTypeface(regularFont);

        text0 = (TextView) findViewById(R.id.t0);
        text10 = (TextView) findViewById(R.id.t10);
        text11 = (TextView) findViewById(R.id.t11);
        text21 = (TextView) findViewById(R.id.t21);
        text01 = (TextView) findViewById(R.id.t01);
        text1 = (TextView) findViewById(R.id.t1);
        text2 = (TextView) findViewById(R.id.t2);
        text12 = (TextView) findViewById(R.id.t12);
        text13 = (TextView) findViewById(R.id.t13);
        text22 = (TextView) findViewById(R.id.t22);

        // Runs only after the toolbar field is assigned above, since setupToolbar dereferences it.
        setupToolbar();

        // These four views get the bold face and the six below get the regular one; the button was
        // given the regular face earlier.
        text0.setTypeface(boldFont);
        text10.setTypeface(boldFont);
        text11.setTypeface(boldFont);
        text21.setTypeface(boldFont);

        text01.setTypeface(regularFont);
        text1.setTypeface(regularFont);
        text2.setTypeface(regularFont);
        text12.setTypeface(regularFont);
        text13.setTypeface(regularFont);
        text22.setTypeface(regularFont);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http URI lets the system choose an app, such as a browser,
                // to open the link; this activity does not download the file itself.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://provider.example/file.php/id/f424036/name/sserv_details.pdf"));
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is stacked in this activity, so the up arrow closes the screen just as back
        // would.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
