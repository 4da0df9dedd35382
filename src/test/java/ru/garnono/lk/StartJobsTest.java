/*
 * Covers splash routing, phone login and the local four-digit code screen, with StubRule(false) so
 * the prefs start with no session. Activities are built through show, which keeps every controller
 * so close can destroy them afterwards. next and started pop the next Intent the application was
 * asked to start, so each call consumes one. LocalAuthActivity is steered by its "mode" extra, and
 * tests check the code saved under "userPass" together with the screen that follows.
 */
package ru.garnono.lk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ru.garnono.lk.activity.LocalAuthActivity;
import ru.garnono.lk.activity.LoginActivity;
import ru.garnono.lk.activity.NewLocalPassActivity;
import ru.garnono.lk.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, login and the local code (J02, J07-J11). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Rule
    public StubRule stub = new StubRule(false);

    /**
     * Holds every controller built by show, so close can destroy all the activities a test opened,
     * not only the last one.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    /** Destroys the activities of a test, so they leave the EventBus shared by the tests. */
    @After
    public void close() {
        for (ActivityController<?> c : shown) c.pause().stop().destroy();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shown.add(c);
        return c.get();
    }

    /**
     * Each call removes one intent from the shadow application's queue, and it returns null when
     * nothing further was started.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String started() {
        Intent i = next();
        // The short class name is relative to the package, for example ".activity.LoginActivity".
        return i == null ? null : i.getComponent().getShortClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent splash() {
        // The splash activity is built without show, so close never destroys it; only the intent
        // it starts is returned.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    private LocalAuthActivity localAuth(Intent intent) {
        return show(LocalAuthActivity.class, intent);
    }

    private LocalAuthActivity localAuth(String mode) {
        return localAuth(new Intent(RuntimeEnvironment.getApplication(), LocalAuthActivity.class).putExtra("mode", mode));
    }

    private static void enter(Activity a, String code) {
        ((EditText) a.findViewById(R.id.code_field)).setText(code);
        a.findViewById(R.id.ok_button).performClick();
    }

    /**
     * Built with a null intent and the fields filled in but nothing clicked, so callers decide
     * whether to log in.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity a = show(LoginActivity.class, null);
        ((EditText) a.findViewById(R.id.number_field)).setText(phone);
        ((EditText) a.findViewById(R.id.pass_field)).setText(password);
        return a;
    }

    @Test
    public void splashRoutesByTokenAndFirstRun() {
        // No token and an empty token both route to login; a non-empty token routes to local auth,
        // in isCreateFirst mode until notFirstRun is set and in isCheckCode mode after that.
        assertEquals(".activity.LoginActivity", splash().getComponent().getShortClassName());
        StubRule.prefs().edit().putString("auth_token", "").commit();
        assertEquals(".activity.LoginActivity", splash().getComponent().getShortClassName());
        StubRule.prefs().edit().putString("auth_token", "t").commit();
        Intent first = splash();
        assertEquals(".activity.LocalAuthActivity", first.getComponent().getShortClassName());
        assertEquals("isCreateFirst", first.getStringExtra("mode"));
        StubRule.prefs().edit().putBoolean("notFirstRun", true).commit();
        assertEquals("isCheckCode", splash().getStringExtra("mode"));
    }

    @Test
    public void loginStoresSessionAndAsksForLocalCode() {
        LoginActivity a = login("9991234567", "");
        Button button = (Button) a.findViewById(R.id.login_button);
        // Ten typed digits are shown reformatted with the +7 prefix and grouped digits, and the
        // button stays disabled while the password is empty.
        assertEquals("+7 (999) 123 45 67", text(a, R.id.number_field));
        assertFalse(button.isEnabled());
        ((EditText) a.findViewById(R.id.pass_field)).setText("secret1");
        assertTrue(button.isEnabled());
        button.performClick();
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        StubRule.await(() -> (started[0] = next()) != null);
        assertEquals(".activity.LocalAuthActivity", started[0].getComponent().getShortClassName());
        assertEquals("isCreateFirst", started[0].getStringExtra("mode"));
        // The login request carries the phone normalised to +7 followed by the digits, and its
        // body ends with the password.
        assertTrue(stub.api.lastRequest("all.pl").contains("auth_token=login&") && stub.api.lastRequest("all.pl").contains("phone=+79991234567") && stub.api.lastRequest("all.pl").endsWith(" password=secret1"));
        // After a login the prefs hold the token ApiStub issued, the formatted phone, the accounts
        // JSON and a colour string starting with #.
        assertEquals(stub.api.token, StubRule.prefs().getString("auth_token", null));
        assertEquals("+7 (999) 123 45 67", StubRule.prefs().getString("userPhone", null));
        assertTrue(StubRule.prefs().getString("available_accounts", "").contains("\"account\":\"100234\""));
        assertTrue(StubRule.prefs().getString("userColor", "").startsWith("#"));
    }

    @Test
    public void typedPasswordIsNotPrinted() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out while the fields are filled, then restores it in finally, so the
        // check covers anything printed during typing.
        System.setOut(new PrintStream(printed));
        try {
            login("9991234567", "secret1");
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("secret1"));
    }

    @Test
    public void wrongPasswordShowsErrorDialog() {
        LoginActivity a = login("9991234567", "wrong");
        a.findViewById(R.id.login_button).performClick();
        StubRule.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Неверный логин или пароль", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After a failed login the button label is back to its idle text, no screen has been
        // started and no token has been stored.
        assertEquals("Войти", text(a, R.id.login_button));
        assertNull(next());
        assertFalse(StubRule.prefs().contains("auth_token"));
    }

    @Test
    public void firstCodeIsTypedTwiceAndOpensMain() {
        LocalAuthActivity a = localAuth("isCreateFirst");
        // Two digits fail the length check; a second entry that differs fails the match check; two
        // equal entries save the code, set notFirstRun and open the main screen.
        enter(a, "12");
        assertEquals("Код должен состоять из 4 цифр", text(a, R.id.message));
        enter(a, "1234");
        enter(a, "4321");
        assertEquals("Коды не совпадают", text(a, R.id.message));
        enter(a, "1234");
        enter(a, "1234");
        assertEquals("1234", StubRule.prefs().getString("userPass", null));
        assertTrue(StubRule.prefs().getBoolean("notFirstRun", false));
        assertEquals(".activity.MainActivity", started());
    }

    @Test
    public void codeOrFingerprintUnlocks() {
        StubRule.prefs().edit().putString("userPass", "1234").commit();
        // Granting the permission and reporting hardware with one enrolled fingerprint lets the
        // screen listen to the scanner alongside the code field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager scanner = Shadow.extract(fingerprints);
        scanner.setIsHardwareDetected(true);
        scanner.setDefaultFingerprints(1);
        LocalAuthActivity a = localAuth("isCheckCode");
        enter(a, "0000");
        assertEquals("Неверный код", text(a, R.id.message));
        // A failed scan only shows a retry message and starts nothing; a successful scan opens the
        // main screen, just as the right code does on a fresh check screen.
        scanner.authenticationFails();
        assertEquals("Ошибка аутентификации. Попробуйте ещё раз.", text(a, R.id.message));
        assertNull(next());
        scanner.authenticationSucceeds();
        assertEquals(".activity.MainActivity", started());
        enter(localAuth("isCheckCode"), "1234");
        assertEquals(".activity.MainActivity", started());
    }

    @Test
    public void settingsChangeTheCodeAfterTheCurrentOne() {
        StubRule.prefs().edit().putString("userPass", "1234").commit();
        // In restore mode the current code is checked first, then the new one is entered twice;
        // the activity finishes instead of starting another screen.
        LocalAuthActivity a = localAuth("isRestoreCode");
        enter(a, "1111");
        assertEquals("Неверный код", text(a, R.id.message));
        enter(a, "1234");
        enter(a, "5678");
        enter(a, "5678");
        assertEquals("5678", StubRule.prefs().getString("userPass", null));
        assertTrue(a.isFinishing());
        assertNull(next());
    }

    @Test
    public void forgottenCodeIsReplaced() {
        StubRule.prefs().edit().putString("userPass", "1234").commit();
        // The forgot link starts NewLocalPassActivity, whose button then starts local auth in
        // isCreateNewCode mode, where the new code entered twice replaces the old one.
        localAuth("isCheckCode").findViewById(R.id.forgot).performClick();
        NewLocalPassActivity reset = show(NewLocalPassActivity.class, next());
        reset.findViewById(R.id.button2).performClick();
        Intent intent = next();
        assertEquals("isCreateNewCode", intent.getStringExtra("mode"));
        LocalAuthActivity a = localAuth(intent);
        enter(a, "9876");
        enter(a, "9876");
        assertEquals("9876", StubRule.prefs().getString("userPass", null));
        assertEquals(".activity.MainActivity", started());
    }
}
