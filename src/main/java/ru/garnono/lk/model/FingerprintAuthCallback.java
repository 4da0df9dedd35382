/*
 * Bridges Android fingerprint authentication to EventBus. startAuthentication begins a scan, and
 * each framework callback posts an IntStringPair on the default bus whose number gives the outcome
 * (0 failed match, 1 success, 2 help hint, 3 error) together with a message. Results reach only
 * subscribers registered on the default bus, and the public cancellationSignal lets a caller stop
 * a running scan.
 */
package ru.garnono.lk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import ru.garnono.lk.dto.IntStringPair;

public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private Context context;
    public CancellationSignal cancellationSignal;

    public FingerprintAuthCallback(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh CancellationSignal for each scan, replacing the previous one. If
     * USE_FINGERPRINT is not granted, no scan starts and no event is ever posted.
     */
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED) {
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // An error ends the scan, so no further callbacks follow this event.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntStringPair(3, String.valueOf(errString)));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntStringPair(2, String.valueOf(helpString)));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntStringPair(1, ""));
    }

    @Override
    public void onAuthenticationFailed() {
          // A failed match does not end the scan, so this posts a fixed retry prompt rather than
          // framework text.
          org.greenrobot.eventbus.EventBus.getDefault().post(new IntStringPair(0, "Ошибка аутентификации. Попробуйте ещё раз."));
    }

}
