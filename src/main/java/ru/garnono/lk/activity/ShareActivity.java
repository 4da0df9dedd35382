/*
 * Collects a recipient account and an amount for the share transfer. It checks them against the
 * balance in the UserProfile passed in the intent, then opens ShareDetailsActivity with the
 * values. onCreate reads the profile, styles the fields with three typefaces, sets up the toolbar
 * and wires the button to submitShare. The activity stays registered on EventBus while it exists.
 * When a FlaggedText with text finishShare arrives, it finishes; the details screen posts that
 * after a successful transfer, so both screens close together.
 */
package ru.garnono.lk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.FlaggedText;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class ShareActivity extends AppCompatActivity {
    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    TextView rubLabel;

    EditText accountInput;
    EditText amountInput;

    Button submitButton;

    Toolbar toolbar;

    App app;
    OkHttpClient httpClient;
    SharedPreferences prefs;
    RestAPI api;

    /**
     * Read from the accountDetails intent extra. submitShare takes the cash, account and group
     * from it, so the extra must be present.
     */
    UserProfile accountDetails;

    String amount;
    String account;

    AlertDialog alertDialog;
    /**
     * Вывод диалоговых окон при ошибках с текстом ошибки
     * @param message текст ошибки
     */
    private void showError(String message){
        // A new dialog is built for each call, and the field keeps only the last one.
        alertDialog = new AlertDialog.Builder(ShareActivity.this).create();

        alertDialog.setTitle("Ошибка");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Validates the form and moves to the confirmation screen. Empty fields, a wrong amount and an
     * insufficient balance each show an error dialog and stay on this screen.
     */
    private void submitShare(){
        Intent intent;
        // userCash stays 0 when the cash string is not a number. An amount above zero then fails
        // the balance check with the insufficient-funds error: cash "n/a" with amount 10 gives
        // that error.
        double userCash = 0;

        try {
            userCash = Double.parseDouble(accountDetails.getCash());
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        account = accountInput.getText().toString();

        amount = amountInput.getText().toString();

        
        if(account.isEmpty() || amount.isEmpty()) {
            showError("Не все поля заполнены");
        }
        else if (!account.equals("") && !amount.equals("")){
            double sum = 0;
            try {
                // parseDouble needs a dot as the decimal separator: "12,5" throws, leaves sum at 0
                // and is refused as a wrong amount, while "12.5" parses to 12.5.
                sum = Double.parseDouble(amount);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            // An amount that is not a number, zero or negative is refused first. Then both
            // conditions must hold: the balance is positive and the amount does not exceed it.
            // For example, a balance of 100 allows 100 but not 100.01.
            if (sum <= 0) {
                showError("Неверно указана сумма");
            }
            else if (userCash > 0 && userCash >= sum){

                // The amount is forwarded as the typed string, not the parsed number, so "050"
                // reaches the next screen as "050". The balance is forwarded as its original
                // string too.
                intent = new Intent(ShareActivity.this,ShareDetailsActivity.class);
                intent.putExtra("send_acc",account);
                intent.putExtra("amount", amount);
                intent.putExtra("account", accountDetails.getAccount());
                intent.putExtra("grp", accountDetails.getGroup());
                intent.putExtra("cash", accountDetails.getCash());
                startActivity(intent);
            }
            else {
                showError("Недостаточно средств");
            }
        }
        else {
            showError("Не все поля заполнены");
        }
    }

    private void setupToolbar() {
        toolbar.setTitle("Услуга «Поделись»");
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and unregistered only in onDestroy, so the finish
        // event still reaches this screen while the details screen is on top.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_share);

        app = (App) getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        accountInput = (EditText) findViewById(R.id.eAcc_numb);
        accountInput.setTypeface(regularFont);
        amountInput = (EditText) findViewById(R.id.eSumm);
        amountInput.setTypeface(regularFont);
        submitButton = (Button) findViewById(R.id.button);
        submitButton.setTypeface(regularFont);
        rubLabel = (TextView) findViewById(R.id.tRub);
        rubLabel.setTypeface(regularFont);

        String rub = getResources().getString(R.string.rub);
        rubLabel.setText(rub);

        TextView titleView = (TextView) findViewById(R.id.tTitle);
        TextView accountLabel = (TextView) findViewById(R.id.tAcc);
        TextView amountLabel = (TextView) findViewById(R.id.tSumm);

        titleView.setTypeface(boldFont);
        accountLabel.setTypeface(lightFont);
        amountLabel.setTypeface(lightFont);
        setupToolbar();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        httpClient = new OkHttpClient();
        httpClient.followRedirects();

        // Retrofit builds the RestAPI client on ApiUrls.payUrl and uses Gson to convert JSON
        // bodies.
        api = new Retrofit.Builder().
                baseUrl(ApiUrls.payUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestAPI.class);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitShare();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlaggedText holder){
        // Texts other than finishShare are ignored; a null text throws on equals.
        if (holder.text.equals("finishShare")) {
            finish();
        }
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
