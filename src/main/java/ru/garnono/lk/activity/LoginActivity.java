/*
 * Login screen that checks a masked phone number and a password as they are typed, and enables the
 * login button only when both pass. On click it sends them, together with the push token, to the
 * auth endpoint through Retrofit. A successful answer carrying a token stores the session data in
 * the default shared preferences and replaces the task with the local-code setup screen; every
 * other outcome shows the same error dialog. The push token is read from the Firebase instance at
 * start and may be replaced later by a TextWrapper event from the bus, so the value sent is the
 * one current at click time.
 */
package ru.garnono.lk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.util.Random;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.AuthResult;
import ru.garnono.lk.dto.TextWrapper;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.util.JsonUtil;
import ru.garnono.lk.view.FontCache;

public class LoginActivity extends AppCompatActivity {

    App app;
    EditText phoneField;
    EditText passField;
    Button loginButton;
    Button regButton;
    Button resetButton;
    View.OnFocusChangeListener focusListener = new FocusKeyboardListener();
    SharedPreferences prefs;
    /**
     * Push token sent at login and saved with the session; first read in onCreate and overwritten
     * by onEventMainThread whenever a newer one is posted.
     */
    String firebaseToken;
    /**
     * Number sent to the server, built by the mask listener as "+7" followed by the value it
     * passes; it stays null until the phone field is first edited.
     */
    String phoneNumber;
    Intent localAuthIntent;
    ProgressBar progressBar;
    TextWatcher passWatcher;
    Typeface lightFont;
    Typeface regularFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy means token events reach this screen for
        // its whole life and not after it is destroyed.
        EventBus.getDefault().register(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.login);
        app = (App) getApplicationContext();
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Runs after each password edit and repeats the mask listener's enable and icon logic, so
        // the button reflects both fields whichever one changed last.
        passWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone validity is judged by length alone here, because this watcher has no
                // access to the mask's own validity flag.
                Boolean phone_validate = isPhoneValid();
                Boolean password_validate = isPasswordFilled();
                if (phone_validate && password_validate) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.inactive_button_color));
                }
                if (phone_validate) {
                    phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, R.drawable.ic_approve, 0);
                } else {
                    phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, R.drawable.ic_close, 0);
                }


            }
        };

        loginButton = (Button) findViewById(R.id.login_button);
        regButton = (Button) findViewById(R.id.regButton);
        resetButton = (Button) findViewById(R.id.reset);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        passField = (EditText) findViewById(R.id.pass_field);
        phoneField = (EditText) findViewById(R.id.number_field);

        // The mask literal is exactly 18 characters when filled, for example +7 (912) 345 67 89,
        // which is the length isPhoneValid checks.
        MaskedTextChangedListener maskWatcher = new MaskedTextChangedListener("+7 ([000]) [000] [00] [00]", true, phoneField, null, new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean isValid, final String phone) {
                Log.d(MainActivity.class.getSimpleName(), phone);
                Log.d(MainActivity.class.getSimpleName(), String.valueOf(isValid));
                // For input +7 (912) 345 67 89, phone holds the value the mask extracts and the
                // number sent becomes "+7" followed by it.
                phoneNumber = "+7" + phone;

                isPhoneValid();
                Boolean password_validate = isPasswordFilled();
                // Here the mask's own isValid flag decides the phone part, while the password part
                // comes from the field length.
                if (isValid && password_validate) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.inactive_button_color));
                }
                if (isValid) {
                    phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, R.drawable.ic_approve, 0);
                } else {
                    phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, R.drawable.ic_close, 0);
                }
            }
        });

        // The mask listener is attached as both the focus and the text listener of the phone
        // field; the password field gets the keyboard-hiding focus listener instead.
        phoneField.setOnFocusChangeListener(maskWatcher);
        passField.setOnFocusChangeListener(focusListener);
        phoneField.addTextChangedListener(maskWatcher);
        passField.addTextChangedListener(passWatcher);

        phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, 0, 0);
        passField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0);

        // Starts disabled and grey because both fields are empty; only one of the two watchers can
        // enable it.
        loginButton.setEnabled(false);
        loginButton.setBackgroundColor(getResources().getColor(R.color.inactive_button_color));

        // Can be null when the instance has no token yet; a later bus event then fills the field
        // in.
        firebaseToken = FirebaseInstanceId.getInstance().getToken();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // authorize calls showProgress again, but that second call does nothing because
                // showProgress acts only while the bar is GONE.
                showProgress();
                authorize(firebaseToken);
            }
        });

        phoneField.setTypeface(regularFont);
        passField.setTypeface(regularFont);
        loginButton.setTypeface(regularFont);
        regButton.setTypeface(regularFont);
        resetButton.setTypeface(regularFont);

        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegActivity.class);
                startActivity(intent);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        Log.d("FCM result", "Current token " + firebaseToken);

        App.getTracker().setScreenName("Авторизация");
        App.getTracker().send(
                new HitBuilders.EventBuilder("Открыт экран", "Логин")
                        .build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so this write and the click handler that reads the field run
     * on the same thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextWrapper text) {
        firebaseToken = text.value;
        Log.d("FCM result", "Get new token from service " + firebaseToken);

    }


    /**
     * Uses the window token of the given view, so it works for whichever field lost focus.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance for each attempt and queues the request
     * asynchronously; on Android Retrofit runs the callback on the main thread, which is why it
     * touches views directly.
     */
    private void authorize(String firebase_token) {
        OkHttpClient httpClient = new OkHttpClient();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUrls.apiBaseUrl).client(httpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();

        // The password is read from its field at call time, while the phone comes from phoneNumber
        // as last set by the mask listener.
        retrofit2.Call<AuthResult> call = retrofit.create(RestAPI.class).getAuth("login", ApiUrls.deviceId, ApiUrls.userAgent, firebase_token, phoneNumber, passField.getText().toString());
        showProgress();
        call.enqueue(new retrofit2.Callback<AuthResult>() {
            @Override
            public void onResponse(retrofit2.Call<AuthResult> call, Response<AuthResult> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    AuthResult result = response.body();
                    // Only auth equal to 1 counts as success; any other value, a non-2xx status
                    // and a transport failure all show the same dialog text.
                    if (result.getAuth() == 1) {
                        // Session data is stored and the next screen started only when a token is
                        // present as well.
                        if (result.getAuthToken() != null) {
                            // With an array of n colours, nextInt(n) yields an index from 0 to
                            // n-1, so the random pick is always in range.
                            Random random = new Random();
                            String[] colors = getResources().getStringArray(R.array.flatColors);
                            String userColor = colors[random.nextInt(colors.length)];
                            String availableAccounts = JsonUtil.toJson(result.getAccounts());

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("auth_token", result.getAuthToken());
                            // Stores the field's masked text, not the "+7"-prefixed value sent to
                            // the server.
                            editor.putString("userPhone", phoneField.getText().toString());
                            editor.putString("userColor", userColor);
                            editor.putString("firebase_token", firebaseToken);
                            editor.putString("available_accounts", availableAccounts);
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            editor.apply();

                            localAuthIntent = new Intent(LoginActivity.this, LocalAuthActivity.class);
                            localAuthIntent.putExtra("mode", "isCreateFirst");
                            // NEW_TASK with CLEAR_TASK removes this activity and everything below
                            // it, so back from the code screen does not return to login.
                            localAuthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(localAuthIntent);
                        }
                    } else {
                        showErrorDialog("Ошибка авторизации", "Неверный логин или пароль");
                    }
                } else {
                    showErrorDialog("Ошибка авторизации", "Неверный логин или пароль");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<AuthResult> call, Throwable t) {
                hideProgress();
                showErrorDialog("Ошибка авторизации", "Неверный логин или пароль");
            }
        });
    }

    /**
     * Not cancelable, so the dialog closes only through its single button.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The visibility guard makes repeated calls harmless; it restores the button label that
     * showProgress cleared.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            loginButton.setText("Войти");
        }
    }

    /**
     * Clears the button label so the spinner shows in its place; a second call while the bar is
     * already visible does nothing.
     */
    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setText("");
        }
    }

    private Boolean isPhoneValid() {
        // 18 is the length of a fully filled mask; any partial number is shorter.
        return phoneField.getText().length() == 18;
    }

    private Boolean isPasswordFilled() {
        // Any non-empty password counts; the client checks no length or content rules.
        return passField.getText().length() > 0;
    }

    /**
     * Hides the soft keyboard when the password field loses focus; gaining focus does nothing.
     */
    private class FocusKeyboardListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v.getId() == R.id.pass_field && !hasFocus) {
                hideKeyboard(v);
            } else if (v.getId() == R.id.pass_field && !hasFocus) {
                hideKeyboard(v);
            }

        }
    }
}
