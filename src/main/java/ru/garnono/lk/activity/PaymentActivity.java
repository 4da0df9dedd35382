/*
 * Shows a payment summary built from the launching intent's extras (account, sum and order number)
 * and opens the order link with an ACTION_VIEW intent when the pay button is pressed. onCreate
 * loads three typefaces, binds and styles the views, sets up the toolbar, then reads the extras
 * and writes them into the bound views. The click handler reads orderUrl only when tapped, after
 * onCreate has filled it. The toolbar's home arrow is routed through onOptionsItemSelected to the
 * normal back behaviour.
 */
package ru.garnono.lk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.view.FontCache;

public class PaymentActivity extends AppCompatActivity {

    Toolbar toolbar;
    Button payButton;
    TextView accountNumberView;
    TextView totalSumView;
    TextView orderNumberView;
    TextView payInfoTitleView;
    TextView payAgreementView;
    TextView textAccNumbView;
    TextView sumLabelView;
    TextView textOrderNumbView;
    TextView textComissionView;
    TextView comissionTitle;
    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Filled once in onCreate from the launching intent; each of the string fields below is null
     * if the caller did not put that extra.
     */
    Intent intent;
    String paySum;
    String orderId;
    String account;
    String orderUrl;

    /**
     * Must run after toolbar is bound in onCreate; setSupportActionBar comes before the
     * getSupportActionBar calls so that they configure this toolbar.
     */
    private void setupToolbar() {
        toolbar.setTitle("Назад");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Typefaces are looked up by asset path through FontCache; light is used for most labels,
        // regular for the button and bold only for the order number.
        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        payButton = (Button) findViewById(R.id.button);
        accountNumberView = (TextView) findViewById(R.id.acc_numb);
        totalSumView = (TextView) findViewById(R.id.total_sum);
        orderNumberView = (TextView) findViewById(R.id.order_numb);
        payInfoTitleView = (TextView) findViewById(R.id.pay_info_title);
        payAgreementView = (TextView) findViewById(R.id.pay_agreement);
        textAccNumbView = (TextView) findViewById(R.id.text_acc_numb);
        sumLabelView = (TextView) findViewById(R.id.sum_label);
        textOrderNumbView = (TextView) findViewById(R.id.text_order_numb);
        textComissionView = (TextView) findViewById(R.id.text_comission);
        comissionTitle = (TextView) findViewById(R.id.comission_title);

        payButton.setTypeface(regularTypeface);
        accountNumberView.setTypeface(lightTypeface);
        totalSumView.setTypeface(lightTypeface);
        orderNumberView.setTypeface(boldTypeface);
        payInfoTitleView.setTypeface(lightTypeface);
        payAgreementView.setTypeface(lightTypeface);
        textAccNumbView.setTypeface(lightTypeface);
        sumLabelView.setTypeface(lightTypeface);
        textComissionView.setTypeface(lightTypeface);
        textOrderNumbView.setTypeface(lightTypeface);
        comissionTitle.setTypeface(lightTypeface);

        payButton.setMovementMethod(LinkMovementMethod.getInstance());

        setupToolbar();

        // The extras are read only after the views are bound, because the next lines write them
        // straight into those views.
        intent = getIntent();
        account = intent.getStringExtra("account");
        paySum = intent.getStringExtra("pay_summ");
        orderId = intent.getStringExtra("order_id");
        orderUrl = intent.getStringExtra("order_url");

        accountNumberView.setText(account);
        // The sum is shown with the currency word appended, so an extra of "1500" is displayed as
        // "1500 рублей".
        totalSumView.setText(paySum + " рублей");
        orderNumberView.setText(orderId);

        // orderUrl is read at click time from the field set above, not captured when the listener
        // is created.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose an app that can display the parsed URI; for
                // an http link that is usually a browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(orderUrl));
                startActivity(i);
            }
        });
    }

    /**
     * Home, the arrow enabled in setupToolbar, acts like the back button and is reported as
     * handled; every other item gets the default handling.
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
