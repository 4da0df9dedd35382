/*
 * Changes the account password. The save button validates three fields, a confirmation dialog
 * follows, and changePassword sends the old and new passwords with the stored credentials through
 * a Retrofit API built in onCreate. Validation requires a non-empty old and new password, at least
 * 6 characters in both the new password and the confirmation, and an exact match between those
 * two; each failure shows its own error dialog. The reply is read as ResponseStatus: done equal to
 * 1 shows a success snackbar, an error with wrong equal to "old" reports a bad old password, and
 * anything else reports a general failure.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ResponseStatus;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class ProfilePasswordActivity extends AppCompatActivity {
    Toolbar toolbar;

    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private Typeface regularTypeface;

    RestAPI api;
    OkHttpClient httpClient;
    App app;

    SharedPreferences prefs;

    /**
     * Holds whichever dialog was created last; the confirmation and error dialogs share it.
     */
    AlertDialog dialog;
    RelativeLayout rootView;
    Snackbar snackbar;

    /**
     * Labels and input fields are bound in onCreate; the save handler reads the three input fields
     * on each click.
     */
    TextView oldTextView;
    TextView newTextView;
    TextView confirmTextView;
    EditText oldPassEdit;
    EditText newPassEdit;
    EditText confirmPassEdit;
    Button saveButton;

    /**
     * Both passwords are final so the positive listener can forward them; nothing is sent unless
     * the user confirms.
     */
    private void showConfirmDialog(final String oldPass, final String newPass) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("Сменить пароль?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Да",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        changePassword(oldPass, newPass);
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
     * Uses the set_auth_passwd action; token, account and group come from preferences and go out
     * as empty strings when absent. Unlike the profile edit, nothing is stored locally on success.
     */
    private void changePassword(String oldPass, String newPass) {
        api.changeAccPass("set_auth_passwd",
                oldPass,
                newPass,
                prefs.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                prefs.getString("account", ""),
                prefs.getString("grp", "")).enqueue(new Callback<ResponseStatus>() {
            @Override
            public void onResponse(Call<ResponseStatus> call, Response<ResponseStatus> response) {
                // Non-2xx statuses skip body parsing and get the generic try-again message.
                if (response.isSuccessful()) {
                    ResponseStatus answer = response.body();
                    // Success needs done to be present and exactly 1; the error and wrong fields
                    // are consulted only when it is not.
                    if (answer.getDone() != null && answer.getDone() == 1) {
                        // Both colours are given in #AARRGGBB form, which Color.parseColor accepts
                        // along with #RRGGBB.
                        showSnackbar("Пароль успешно изменён", "#FF16A085", "#FFFFFF");
                    } else if (answer.getError() != null && "old".equals(answer.getWrong())) {
                        showDialog("Неверный старый пароль", "Ошибка");
                    } else {
                        showDialog("Не удалось установить новый пароль", "Ошибка");
                    }
                } else {
                    showDialog("Произошла ошибка. Попробуйте еще раз", "Ошибка");
                }
            }

            @Override
            public void onFailure(Call<ResponseStatus> call, Throwable t) {
                showDialog("Возникла сетевая ошибка. Проверьте интернет соединение", "Ошибка");
            }
        });
    }

    /**
     * Single-button dialog for validation, server and network errors.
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

    private void setupToolbar() {
        toolbar.setTitle("Смена пароля");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * bgcolor may be null to keep the default background; textcolor must parse with
     * Color.parseColor or it throws IllegalArgumentException.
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
        setContentView(R.layout.activity_profile_password);

        // All three typefaces are used below: bold for the title, regular for inputs, button and
        // agreement text, light for field labels.
        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", this);

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        oldPassEdit = (EditText) findViewById(R.id.eOldPass);
        newPassEdit = (EditText) findViewById(R.id.eNewPass);
        confirmPassEdit = (EditText) findViewById(R.id.eConfirmPass);
        oldTextView = (TextView) findViewById(R.id.tOldText);
        newTextView = (TextView) findViewById(R.id.tNewText);
        confirmTextView = (TextView) findViewById(R.id.tConfirmText);
        saveButton = (Button) findViewById(R.id.button);

        TextView tvTitle = (TextView) findViewById(R.id.tTitle);
        TextView tvAgreement = (TextView) findViewById(R.id.tAgreement);

        tvTitle.setTypeface(boldTypeface);
        oldPassEdit.setTypeface(regularTypeface);
        newPassEdit.setTypeface(regularTypeface);
        confirmPassEdit.setTypeface(regularTypeface);
        oldTextView.setTypeface(lightTypeface);
        newTextView.setTypeface(lightTypeface);
        confirmTextView.setTypeface(lightTypeface);
        saveButton.setTypeface(regularTypeface);
        tvAgreement.setTypeface(regularTypeface);

        setupToolbar();

        // The HTTP client comes from the application object; Retrofit adds the base URL and a Gson
        // converter for ResponseStatus replies.
        app = (App) getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(ProfilePasswordActivity.this);
        httpClient = app.createHttpClient();
        httpClient.followRedirects();
        Retrofit client = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = client.create(RestAPI.class);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read fresh on every click, so edits made after a failed attempt are
                // picked up.
                String oldPass = oldPassEdit.getText().toString();
                String newPass = newPassEdit.getText().toString();
                String confirmPass = confirmPassEdit.getText().toString();
                // Emptiness is checked first, so an empty new password reports missing fields
                // rather than the length rule; an empty confirmation is not checked here, but the
                // length test below rejects it.
                if (!oldPass.equals("") && !newPass.equals("")) {
                    // Both strings need at least 6 characters; "abc12", with 5 characters, fails
                    // here even when the two fields match.
                    if (confirmPass.length() >= 6 && newPass.length() >= 6) {
                        // An exact, case-sensitive match is required before the confirmation
                        // dialog appears.
                        if (newPass.equals(confirmPass)) {
                            showConfirmDialog(oldPass, newPass);
                        } else {
                            showDialog("Новые пароли не совпадают", "Ошибка");
                        }
                    } else {
                        showDialog("Пароль должен содержать не менее 6 символов", "Ошибка");
                    }
                } else {
                    showDialog("Заполнены не все поля", "Ошибка");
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
