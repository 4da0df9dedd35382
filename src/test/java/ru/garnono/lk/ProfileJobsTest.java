/*
 * Drives the profile, password, session-list, registration and password-recovery screens under
 * Robolectric against the ApiStub that StubRule starts, with a signed-in session already stored in
 * the prefs. Each test starts one activity through start, which keeps its controller so tearDown
 * can end its lifecycle. The helpers type into fields, click a view once it is shown, and press
 * the positive button of a dialog found by its message. The waiting helpers poll through
 * StubRule.await, because replies arrive off the main thread. Tests then check both the screen and
 * the state ApiStub keeps in its account JSON and request log, and logsIn calls the login handler
 * directly to prove that a stored password works.
 */
package ru.garnono.lk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ru.garnono.lk.activity.ForgotPasswordActivity;
import ru.garnono.lk.activity.HistorySessionsActivity;
import ru.garnono.lk.activity.ProfileActivity;
import ru.garnono.lk.activity.ProfilePasswordActivity;
import ru.garnono.lk.activity.RegActivity;
import ru.garnono.lk.stub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12, J13, J56-J59: profile name, password, sessions, registration and password recovery. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Rule
    public StubRule stub = new StubRule();

    /**
     * Every test here calls start exactly once, so tearDown can use this controller without a null
     * check.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // The steps run in lifecycle order, so the activity is fully destroyed before the next
        // test builds its own.
        controller.pause().stop().destroy();
    }

    private Activity start(Class<? extends Activity> screen) {
        // setup() runs create, start and resume, so the views exist and can be looked up when this
        // returns.
        controller = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        return controller.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Some buttons appear only after a reply has arrived, so the click waits until the view
        // exists and is visible.
        StubRule.await(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    /** Waits for a dialog with this text, then presses its positive button. */
    private static void answer(String text) {
        // Only the latest dialog is checked, so a message dialog covered by a newer one can no
        // longer be answered. The message must match exactly.
        StubRule.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JsonObject profile() {
        // Returns the live JSON object held by ApiStub, not a copy, so edits made here, such as
        // the session added in the yesterday test, change what later replies contain.
        return stub.api.account.getAsJsonObject("profile");
    }

    private boolean logsIn(String phone, String password) {
        Map<String, String> q = new HashMap<>();
        q.put("phone", phone);
        q.put("password", password);
        // Calls the login handler in-process with a phone/password query and treats an auth value
        // of 1 as success, so no screen or HTTP round trip is involved.
        return stub.api.handlers.get("login").handle(stub.api, q).getAsJsonObject().get("auth").getAsInt() == 1;
    }

    @Test
    public void changesTheUserName() {
        // Seeds the short client name that ProfileActivity shows in eAcc at start-up.
        StubRule.prefs().edit().putString("client_short", "Иван").commit();
        Activity a = start(ProfileActivity.class);
        assertEquals("Иван", ((EditText) a.findViewById(R.id.eAcc)).getText().toString());
        type(a, R.id.eAcc, "Пётр");
        click(a, R.id.saveButton);
        answer("Изменить личные данные?");
        // Saving completes asynchronously, so the test waits for the prefs to change before it
        // inspects the request log and the account JSON.
        StubRule.await(() -> "Пётр".equals(StubRule.prefs().getString("client_short", "")));
        assertTrue(stub.api.lastRequest("mode=set_username").contains("username=Пётр"));
        assertEquals("Пётр", stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").get("username").getAsString());
    }

    @Test
    public void changesThePassword() {
        Activity a = start(ProfilePasswordActivity.class);
        type(a, R.id.eOldPass, "secret1");
        type(a, R.id.eNewPass, "newpass7");
        type(a, R.id.eConfirmPass, "newpass7");
        click(a, R.id.button);
        answer("Сменить пароль?");
        // Waits until ApiStub has stored the new password; logsIn then proves that it works, and
        // the logged request ends with the old and new values in the form body.
        StubRule.await(() -> "newpass7".equals(stub.api.account.get("password").getAsString()));
        assertTrue(logsIn("79991234567", "newpass7"));
        assertTrue(stub.api.lastRequest("mode=set_auth_passwd").endsWith(" old_password=secret1&new_password=newpass7"));
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheOldPassword() {
        Activity a = start(ProfilePasswordActivity.class);
        type(a, R.id.eOldPass, "secret1");
        type(a, R.id.eNewPass, "short");
        type(a, R.id.eConfirmPass, "short");
        click(a, R.id.button);
        // "short" has five characters, one fewer than the six the message requires.
        answer("Пароль должен содержать не менее 6 символов");
        type(a, R.id.eNewPass, "newpass7");
        type(a, R.id.eConfirmPass, "newpass8");
        click(a, R.id.button);
        answer("Новые пароли не совпадают");
        type(a, R.id.eOldPass, "wrong1");
        // Only the confirmation is retyped, because eNewPass still holds newpass7 from the
        // previous step.
        type(a, R.id.eConfirmPass, "newpass7");
        click(a, R.id.button);
        // A wrong old password passes the local checks, so the confirmation comes first and the
        // server's error message follows after the reply.
        answer("Сменить пароль?");
        answer("Неверный старый пароль");
        assertEquals("secret1", stub.api.account.get("password").getAsString());
        // The replaced handler answers done 0 with its own error text, yet the screen is expected
        // to show its own generic failure message rather than that text.
        stub.api.handlers.put("set_auth_passwd", (s, q) -> ApiStub.obj("done", 0, "error", "weak password"));
        click(a, R.id.button);
        answer("Сменить пароль?");
        answer("Не удалось установить новый пароль");
    }

    /**
     * Flattens a view tree depth-first into one string. A TextView, which includes buttons and
     * edit fields, adds its text plus a newline; a group concatenates its children in order; any
     * other view adds nothing. For example, a row with four labels yields four newline-ended
     * lines.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void showsTheSessionsAndEndsTheOthers() {
        Activity a = start(HistorySessionsActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerview);
        StubRule.await(() -> list.isShown() && list.getChildCount() > 0);
        String shown = texts(list);
        // The current session's row is expected to read the access-type label, the platform, the
        // IP, and a time prefixed with today's word.
        assertTrue(shown, shown.contains("Тип доступа\nAndroid\n127.0.0.1\nСегодня в "));
        assertTrue(shown, shown.contains("Mozilla/5.0 (Windows NT 10.0; Win64; x64) Firefox/115.0\n10.20.30.40\n"));

        // findViewById on the list returns the first R.id.button among its rows, which is the
        // end-other-sessions button.
        list.findViewById(R.id.button).performClick();
        answer("Завершить все сеансы, кроме текущего?");
        answer("Выполнено");
        StubRule.await(a::isFinishing);
        assertEquals(0, profile().getAsJsonArray("sessions").size());
        assertTrue(stub.api.lastRequest("mode=drop_other_sessions") != null);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void leavingBeforeTheSessionsEndShowsNoDialog() throws Exception {
        // Finishes the activity after confirming but before the reply arrives, to show that a late
        // reply raises no result dialog.
        Activity a = start(HistorySessionsActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerview);
        StubRule.await(() -> list.isShown() && list.getChildCount() > 0);
        list.findViewById(R.id.button).performClick();
        answer("Завершить все сеансы, кроме текущего?");
        a.finish();
        // Waits until the server side has cleared the sessions, then sleeps and idles the main
        // looper so the reply callback has had its chance to run. If a result dialog had appeared,
        // it would be the latest one and would still be showing.
        StubRule.await(() -> profile().getAsJsonArray("sessions").size() == 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void sessionOfLastNightShowsAsYesterdayInTheMorning() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // now/3600000%24 is the current UTC hour h, and (30 - h) % 24 is the shift that brings it
        // to 6. For h = 10 this gives 20, mapped below to -4, so the local time is 06:xx. For h =
        // 2 it gives 4.
        int offset = (int) ((30 - now / 3600000 % 24) % 24); // hours that make it six in the morning
        // Offsets above 12 are moved down by 24 so they stay within -11..12 hours.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "morning"));
        try {
            // Eight hours before 06:mm is 22:mm of the previous local day. The format uses the
            // default zone just set, and substring(11, 16) later takes its HH:mm part.
            String lastNight = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 8 * 3600000L));
            profile().getAsJsonArray("sessions").add(ApiStub.obj("user_agent", "Opera", "ip", "10.20.30.42", "last_active", lastNight));
            RecyclerView list = start(HistorySessionsActivity.class).findViewById(R.id.recyclerview);
            StubRule.await(() -> list.isShown() && list.getChildCount() > 0);
            String shown = texts(list);
            assertTrue(shown, shown.contains("Opera\n10.20.30.42\nВчера в " + lastNight.substring(11, 16)));
        } finally {
            // Restores the real default zone even if an assertion failed, so later tests are not
            // shifted.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptySessionListShowsAMessage() {
        // An empty JSON array as the session list should switch the screen to its error text.
        stub.api.handlers.put("get_active_sessions", (s, q) -> new com.google.gson.JsonArray());
        Activity a = start(HistorySessionsActivity.class);
        TextView error = a.findViewById(R.id.errorText);
        StubRule.await(error::isShown);
        assertEquals("Нет активных сессий", error.getText().toString());
    }

    /**
     * The registration wizard asks for the contract first and the phone second, and the same
     * R.id.button advances both steps. Each field is awaited because the step changes after a
     * reply.
     */
    private void registerPhone(Activity a, String account) {
        StubRule.await(() -> a.findViewById(R.id.eAccount).isShown());
        type(a, R.id.eAccount, account);
        click(a, R.id.button);
        StubRule.await(() -> a.findViewById(R.id.ePhone).isShown());
        type(a, R.id.ePhone, "+7 (999) 765-43-21");
        click(a, R.id.button);
    }

    private void enterSmsPassword(Activity a, String password) {
        StubRule.await(() -> a.findViewById(R.id.eCode).isShown());
        type(a, R.id.eCode, password);
        click(a, R.id.button);
    }

    @Test
    public void registersAccessToTheAccount() {
        Activity a = start(RegActivity.class);
        registerPhone(a, "100234");
        // Uses the SMS password that ApiStub stored in the profile, so the test does not depend on
        // a fixed value.
        enterSmsPassword(a, profile().get("sms_password").getAsString());
        answer("Доступ в личный кабинет открыт. Войдите по номеру телефона и паролю из SMS");
        StubRule.await(a::isFinishing);
        assertTrue(logsIn("+7 (999) 765-43-21", "482915"));
        assertTrue(stub.api.lastRequest("mode=reg_access").endsWith(" password=482915"));
    }

    @Test
    public void registrationRejectsAWrongContractAndSmsPasswordAndResetsARegisteredOne() {
        // Marking the contract as registered makes the second attempt show the already-registered
        // text and take the reset path, which the reg_sms request flags with reset=1.
        profile().addProperty("registered", true);
        Activity a = start(RegActivity.class);
        // Contract 999 is not found, and pressing back returns the wizard to the contract step for
        // the next try.
        registerPhone(a, "999");
        answer("Договор с таким номером не найден");
        a.onBackPressed();
        registerPhone(a, "100234");
        StubRule.await(() -> ((TextView) a.findViewById(R.id.tText)).getText().toString().contains("уже зарегистрирован"));
        // The phone is entered as bare digits this time; logsIn below uses the same form.
        type(a, R.id.ePhone, "79997654321");
        click(a, R.id.button);
        enterSmsPassword(a, "000000");
        answer("Неверный пароль из SMS");
        enterSmsPassword(a, "482915");
        answer("Доступ в личный кабинет открыт. Войдите по номеру телефона и паролю из SMS");
        assertTrue(stub.api.lastRequest("mode=reg_sms").contains("reset=1"));
        assertTrue(logsIn("79997654321", "482915"));
    }

    @Test
    public void recoversThePassword() {
        Activity a = start(ForgotPasswordActivity.class);
        // The first attempt uses a phone that does not match the contract, so the not-found dialog
        // must appear before the real phone is entered.
        type(a, R.id.eAccount, "100234");
        type(a, R.id.ePhone, "+7 (999) 000-00-00");
        click(a, R.id.button);
        answer("Договор с таким номером телефона не найден");
        type(a, R.id.ePhone, "+7 (999) 123-45-67");
        click(a, R.id.button);
        enterSmsPassword(a, profile().get("sms_password").getAsString());
        answer("Пароль восстановлен. Войдите по номеру телефона и паролю из SMS");
        StubRule.await(a::isFinishing);
        assertTrue(logsIn("79991234567", "482915"));
        assertTrue(stub.api.lastRequest("mode=restore_pass").contains("account=100234"));
        assertTrue(stub.api.lastRequest("mode=restore_pass").endsWith(" password=482915"));
    }
}
