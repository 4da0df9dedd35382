/*
 * Shows why a deferred payment cannot be taken right now, based on the "reason" string passed in
 * the intent. onCreate reads that reason and an optional "postpone" date, converting the date from
 * yyyy-MM-dd to dd.MM.yyyy. A switch on the reason picks the title and body text, and the button
 * simply closes the screen.
 */
package ru.garnono.lk.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.garnono.lk.R;
import ru.garnono.lk.view.FontCache;

public class TrustAlreadyActivity extends AppCompatActivity {

    Button button;
    TextView titleText;
    TextView dateText;
    Toolbar toolbar;

    String reason;
    String postponeDate;

    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private Typeface lightTypeface;

    private void setupToolbar() {
        toolbar.setTitle("Интернет в кредит");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Converts yyyy-MM-dd into dd.MM.yyyy, returning null when the input does not parse.
     */
    public String formatDate(String dateStr) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fmtOut = new SimpleDateFormat("dd.MM.yyyy");
        Date date = null;
        String result = null;

        try {
            date = fmt.parse(dateStr);
            result = fmtOut.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trust_already);

        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        // Both extras are read as Serializable and cast to String. The postpone date is
        // reformatted only when it was supplied.
        reason = (String) getIntent().getSerializableExtra("reason");
        postponeDate = (String) getIntent().getSerializableExtra("postpone");
        if (postponeDate != null) postponeDate = formatDate(postponeDate);

        toolbar = findViewById(R.id.toolbar);
        button = findViewById(R.id.button);
        titleText = findViewById(R.id.tTitle);
        dateText = findViewById(R.id.tDate);
        titleText.setTypeface(boldTypeface);
        dateText.setTypeface(regularTypeface);
        button.setTypeface(regularTypeface);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the "used" case shows the postpone date. "request", "not paid" and "other" each
        // show their own string resource under a common title. Any unrecognised reason gets the
        // same text as "other".
        switch(reason) {
            case "request":
                titleText
                        .setText("Обещанный платеж недоступен");
                dateText
                        .setText(getResources().getString(R.string.trust_request));
                break;

            case "used":
                titleText.setText(getResources().getString(R.string.trust_used));
                dateText
                        .setText("Дата окончания: " + postponeDate);
                break;
            case "not paid":
                titleText
                        .setText("Обещанный платеж недоступен");
                dateText
                        .setText(getResources().getString(R.string.trust_not_paid));
                break;
            case "other":
                titleText
                        .setText("Обещанный платеж недоступен");
                dateText
                        .setText(getResources().getString(R.string.trust_other));
                break;
            default:
                titleText
                        .setText("Обещанный платеж недоступен");
                dateText
                        .setText(getResources().getString(R.string.trust_other));
        }

        // Runs after setContentView because the toolbar comes from that layout. Home-as-up has to
        // be set here for onOptionsItemSelected to receive android.R.id.home.
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isOnOptionItemSelected = true;

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                isOnOptionItemSelected = super.onOptionsItemSelected(item);
        }

        return isOnOptionItemSelected;
    }
}
