/*
 * Runs the four-character code screen as a small state machine. onCode takes each entry and, using
 * mode, oldCodeChecked and newCode, either matches it against the stored userPass or collects a
 * new code twice before saving it. Fingerprint results arrive as IntStringPair events through
 * EventBus, so the activity registers in onCreate and unregisters in onDestroy, where a running
 * scan is also cancelled.
 */
package ru.garnono.lk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.IntStringPair;
import ru.garnono.lk.model.FingerprintAuthCallback;
import ru.garnono.lk.view.FontCache;

/**
 * The local code screen. Modes (extra "mode"): isCreateFirst and isCreateNewCode create a code and open
 * the main screen; isCheckCode asks for the code or a fingerprint; isRestoreCode changes the code after
 * the current one is given. The code is kept in the preference userPass.
 */
public class LocalAuthActivity extends AppCompatActivity {

    SharedPreferences prefs;
    String mode;
    /**
     * Holds the first entry of a new code until its repeat arrives; null means the next valid
     * entry starts a new pair.
     */
    String newCode;
    /**
     * Set once the current code has been matched in isRestoreCode mode, which turns asksOldCode
     * off so later entries create the new code.
     */
    boolean oldCodeChecked;
    TextView titleView;
    TextView messageView;
    EditText codeField;
    Button okButton;
    Button forgotButton;
    FingerprintAuthCallback fingerprintCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_auth);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mode = getIntent().getStringExtra("mode");
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        codeField = (EditText) findViewById(R.id.code_field);
        okButton = (Button) findViewById(R.id.ok_button);
        forgotButton = (Button) findViewById(R.id.forgot);
        Typeface regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        titleView.setTypeface(regularFont);
        okButton.setTypeface(regularFont);

        titleView.setText(asksOldCode() ? "Введите код доступа" : "Придумайте код доступа из 4 цифр");
        forgotButton.setVisibility("isCheckCode".equals(mode) ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCode(codeField.getText().toString());
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LocalAuthActivity.this, NewLocalPassActivity.class));
            }
        });

        // Lets onEventMainThread receive IntStringPair events; the unregister in onDestroy is its
        // pair.
        EventBus.getDefault().register(this);
        if ("isCheckCode".equals(mode)) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // The scan starts only when the service exists, hardware is present and at least one
            // fingerprint is enrolled; otherwise the code field is the only way in.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintCallback = new FingerprintAuthCallback(this);
                fingerprintCallback.startAuthentication(fingerprintManager, null);
                messageView.setText("Или приложите палец к сканеру");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // fingerprintCallback is set only in isCheckCode mode with usable hardware, hence the null
        // check.
        if (fingerprintCallback != null) fingerprintCallback.cancellationSignal.cancel();
    }

    /**
     * Fingerprint results: 1 is success, the others carry a text to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntStringPair result) {
        if (result.code == 1) openMain();
        else messageView.setText(result.text);
    }

    private boolean asksOldCode() {
        // True while a stored code must be matched: always in isCheckCode, and in isRestoreCode
        // until the match succeeds. The creation modes always return false.
        return !oldCodeChecked && ("isCheckCode".equals(mode) || "isRestoreCode".equals(mode));
    }

    private void onCode(String code) {
        // Cleared before validation, so every attempt, right or wrong, starts with an empty field.
        codeField.setText("");
        // Only the length is checked: entering 123 shows the length message and leaves newCode as
        // it was.
        if (code.length() != 4) {
            messageView.setText("Код должен состоять из 4 цифр");
        } else if (asksOldCode()) {
            if (!code.equals(prefs.getString("userPass", ""))) {
                messageView.setText("Неверный код");
            } else if ("isCheckCode".equals(mode)) {
                openMain();
            } else {
                oldCodeChecked = true;
                messageView.setText("");
                titleView.setText("Придумайте новый код из 4 цифр");
            }
        } else if (newCode == null) {
            newCode = code;
            messageView.setText("");
            titleView.setText("Повторите код");
        } else if (!newCode.equals(code)) {
            newCode = null;
            messageView.setText("Коды не совпадают");
            titleView.setText("Придумайте код доступа из 4 цифр");
        } else {
            // The notFirstRun flag is written together with the code; apply saves asynchronously.
            prefs.edit().putString("userPass", code).putBoolean("notFirstRun", true).apply();
            if ("isRestoreCode".equals(mode)) {
                Toast.makeText(this, "Код доступа изменён", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                openMain();
            }
        }
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // These flags clear the current task, so Back from the main screen does not return to this
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
