/*
 * Lets the user change the short display name, after a confirmation dialog, by sending it to the
 * server through a Retrofit API built in onCreate. The save button rejects an empty field;
 * otherwise showConfirmDialog asks first, and its positive button calls updateUsername. That call
 * sends the name with the stored auth token, account and group plus the device id and user agent.
 * When the reply's done flag equals 1, the name is written to preferences under client_short, a
 * snackbar confirms it and two EventBus events are posted; any other outcome shows an error
 * dialog.
 */
package ru.garnono.lk.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DoneMarker;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.AuthParams;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class ProfileActivity extends AppCompatActivity {

    Toolbar toolbar;

    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private Typeface regularTypeface;

    /**
     * Built in onCreate and used only by updateUsername, which a click can reach only after
     * onCreate has finished.
     */
    RestAPI api;
    OkHttpClient httpClient;
    App app;

    /**
     * Default shared preferences supply the token, account, group, full name and current short
     * name, and receive the new name on success.
     */
    SharedPreferences prefs;

    /**
     * Holds whichever dialog was created last; showConfirmDialog and showDialog both overwrite it.
     */
    AlertDialog dialog;
    RelativeLayout rootView;
    Snackbar snackbar;

    EditText accountEdit;
    Button saveButton;

    /**
     * username is final so the positive listener can pass it on; the request is sent only on the
     * positive button, and the negative one just dismisses.
     */
    private void showConfirmDialog(final String username) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("Изменить личные данные?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Да",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        updateUsername(username);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Нет",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Single-button dialog used for the validation, server and network error messages.
     */
    private void showDialog(String message, String title) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Sends the set_username action; preference values that are absent go out as empty strings.
     * Retrofit's enqueue runs the call in the background and, on Android, delivers the callbacks
     * on the main thread, so they can update views directly.
     */
    private void updateUsername(final String username) {
        api.editProfile("set_username",
                username,
                prefs.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                prefs.getString("account", ""),
                prefs.getString("grp", "")).enqueue(new Callback<DoneMarker>() {
            @Override
            public void onResponse(Call<DoneMarker> call, Response<DoneMarker> response) {
                // isSuccessful means an HTTP 2xx code; any other status gets the generic try-again
                // message.
                if (response.isSuccessful()) {
                    DoneMarker answer = response.body();
                    // getDone is null-checked before the comparison to 1; only exactly 1 counts as
                    // success, so 0 or a missing field leads to the failure dialog.
                    if (answer.getDone() != null && answer.getDone() == 1) {
                        // The name is stored locally only after the server confirms the change.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("client_short", username);
                        editor.apply();
                        showSnackbar("Имя пользователя изменено", "#ffc832", "#333333");
                        // Subscribers on the default bus receive the new name in AuthParams with
                        // true, then a BoolHolder carrying true.
                        EventBus.getDefault().post(new AuthParams(username, true));
                        EventBus.getDefault().post(new BoolHolder(true));
                    } else {
                        showDialog("Не удалось установить имя пользователя", "Ошибка");
                    }
                } else {
                    showDialog("Произошла ошибка. Попробуйте еще раз", "Ошибка");
                }
            }

            @Override
            public void onFailure(Call<DoneMarker> call, Throwable t) {
                showDialog("Возникла сетевая ошибка. Проверьте интернет соединение", "Ошибка");
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle("Редактирование профиля");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * bgcolor may be null to keep the default background, but textcolor must be a string
     * Color.parseColor accepts, such as "#333333", or it throws IllegalArgumentException; the
     * message view is found by the design library's snackbar_text id.
     */
    public void showSnackbar(String message, String bgcolor, String textcolor) {
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        if (bgcolor != null) {
            sbView.setBackgroundColor(Color.parseColor(bgcolor));
        }
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor(textcolor));
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        accountEdit = (EditText) findViewById(R.id.eAcc);
        saveButton = (Button) findViewById(R.id.saveButton);

        TextView tvTitle = (TextView) findViewById(R.id.tTitle);
        TextView agreementView = (TextView) findViewById(R.id.tAgreement);

        tvTitle.setTypeface(boldTypeface);
        accountEdit.setTypeface(regularTypeface);
        saveButton.setTypeface(regularTypeface);
        agreementView.setTypeface(regularTypeface);

        setupToolbar();

        // The HTTP client comes from the application object; Retrofit pairs it with the API base
        // URL and a Gson converter so that replies deserialize into DoneMarker.
        app = (App) getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this);
        httpClient = app.createHttpClient();
        httpClient.followRedirects();
        Retrofit client = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = client.create(RestAPI.class);

        // The notice is built from the stored account and full name; a missing value shows up as
        // an empty gap in the text.
        agreementView.setText("Изменение данных в настройках личного кабинета не влечёт переоформление договора на другое лицо.\r\n\r\n" +
                "Договор № "+ prefs.getString("account", "") + " зарегистрирован на «"+ prefs.getString("full_name", "") +"»");

        // Pre-fills the current short name and puts the cursor at its end, ready for editing.
        accountEdit.setText(prefs.getString("client_short", ""));
        accountEdit.setSelection(accountEdit.getText().length());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; whitespace-only input passes and is
                // sent as typed.
                if (accountEdit.getText().toString().equals("")) {
                    showDialog("Поле не заполнено", "Ошибка");
                } else {
                    showConfirmDialog(accountEdit.getText().toString());
                }
            }
        });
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
