/*
 * Shows the recipient and amount chosen on the previous screen, asks for agreement and sends the
 * share transfer through the REST API. onCreate calls bindArguments to read the intent extras and
 * to bind and style the views, then builds the Retrofit client on ApiUrls.apiBaseUrl. The checkbox
 * enables the submit button. A click shows the progress bar and calls sendMoney, whose callbacks
 * hide it again and show an error or a success dialog. Confirming success posts two EventBus
 * events, the second of which closes ShareActivity, and then finishes this screen.
 */
package ru.garnono.lk.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.FlaggedText;
import ru.garnono.lk.dto.OperationResult;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class ShareDetailsActivity extends AppCompatActivity {

    /**
     * Strings from the intent: send_acc, amount, account, grp and cash, in that order.
     */
    String recipientAccount;
    String amount;
    String account;
    String group;
    String cash;

    SharedPreferences prefs;

    App app;
    OkHttpClient httpClient;
    RestAPI api;

    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    CheckBox agreementCheck;
    ProgressBar progress;

    TextView agreementText;
    TextView accountLabel;
    TextView amountLabel;
    TextView titleView;
    TextView amountView;
    TextView accountView;

    Button submitButton;

    Toolbar toolbar;

    AlertDialog alertDialog;
    private void showError(String message){
        alertDialog = new AlertDialog.Builder(ShareDetailsActivity.this).create();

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
     * Queues an asynchronous call with the fixed type "share", the recipient, sum and noRepeat
     * values, and the auth token from default preferences (an empty string if none is stored). The
     * device id, user agent, login and orgId follow. On Android, Retrofit runs the callbacks on
     * the main thread, so they can touch views and show dialogs directly.
     */
    private void sendMoney(String login, String orgId, String recipient, String summ, String noRepeat) {

        Call<OperationResult> transferRequest = api.sendMoney("share", recipient, summ, noRepeat, prefs.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent, login, orgId);

        transferRequest.enqueue(new Callback<OperationResult>() {
            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                // Both callbacks call hideProgress first, so the submit button comes back whatever
                // the outcome.
                hideProgress();
                showError("Возникла сетевая ошибка. Проверьте интернет соединение");
            }

            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                hideProgress();

                if (response.isSuccessful()){
                    OperationResult body = response.body();

                    // Success needs done to be exactly 1. A null or any other value shows the
                    // server's error text, and a status outside 2xx shows a generic message
                    // instead.
                    if (body.getDone() != null && body.getDone().intValue() == 1)
                        showSuccess("Операция успешно выполнена");
                    else
                        showError(body.getError());
                }else{
                    showError("Произошла ошибка. Попробуйте еще раз");
                }

            }
        });

    }

    private void showSuccess(String message){
        alertDialog = new AlertDialog.Builder(ShareDetailsActivity.this).create();

        alertDialog.setTitle("Успешно");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // BoolHolder(true) goes to any subscribers of that type. finishShare makes
                // ShareActivity finish, so back cannot return to the filled-in form.
                EventBus.getDefault().post(new BoolHolder(true));
                EventBus.getDefault().post(new FlaggedText("finishShare"));
                ShareDetailsActivity.this.finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Must run after setContentView, because it looks up views. It ends with setupToolbar, which
     * needs the toolbar found here.
     */
    private void bindArguments(){

        recipientAccount = (String) getIntent().getSerializableExtra("send_acc");
        amount = (String) getIntent().getSerializableExtra("amount");

        account = (String) getIntent().getSerializableExtra("account");
        group = (String) getIntent().getSerializableExtra("grp");
        cash = (String) getIntent().getSerializableExtra("cash");

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        submitButton = (Button) findViewById(R.id.button);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (TextView) findViewById(R.id.tTitle);
        accountView = (TextView) findViewById(R.id.tAcc);
        amountView = (TextView) findViewById(R.id.tAmount);
        amountLabel = (TextView) findViewById(R.id.text_amount);
        accountLabel = (TextView) findViewById(R.id.text_acc);
        agreementText = (TextView) findViewById(R.id.agreement_text);
        agreementCheck = (CheckBox) findViewById(R.id.m_checkbox);

        accountLabel.setTypeface(regularFont);
        amountLabel.setTypeface(regularFont);
        titleView.setTypeface(boldFont);
        accountView.setTypeface(boldFont);
        amountView.setTypeface(boldFont);
        submitButton.setTypeface(regularFont);

        accountView.setText(recipientAccount);
        String rub = getResources().getString(R.string.rub);
        // An amount of 150 is shown as "150", a space and then the rub string resource.
        amountView.setText(amount + " " + rub);

        // LinkMovementMethod makes the links in the agreement text respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        setupToolbar();
    }
    private void hideProgress(){

        // Acts only when the progress bar is visible, so extra calls change nothing; it restores
        // the button's activate label that showProgress cleared.
        if (progress.getVisibility() == View.VISIBLE){
            progress.setVisibility(View.GONE);
            submitButton.setText("Активировать");
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress(){
        // Acts only when the bar is GONE. Hiding the button while the request runs prevents a
        // second submit until a callback calls hideProgress.
        if (progress.getVisibility() == View.GONE){
        progress.setVisibility(View.VISIBLE);
        submitButton.setText("");
        submitButton.setVisibility(View.GONE);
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
        setContentView(R.layout.share_details);

        bindArguments();

        app = (App) getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        httpClient = new OkHttpClient();
        httpClient.followRedirects();

        api = new Retrofit.Builder().
                baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestAPI.class);

        // Only this listener changes the button's enabled state and colour, so its state before
        // the first toggle comes from the layout.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    submitButton.setEnabled(false);

                    submitButton.setBackgroundColor(getResources().getColor(R.color.inactive_button_color));

                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                // The arguments map, in order, to sendMoney's login, orgId, recipient, summ and
                // noRepeat.
                sendMoney(account, group, recipientAccount, amount, cash);
            }
        });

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
