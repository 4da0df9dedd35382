/*
 * Robolectric tests that start MainActivity against stub.api, wait with StubRule.await until the
 * profile list shows, then click rows and cards and check the Intent each one starts. Before every
 * test, loggedIn stores one account in the shared preferences, and the profile request must carry
 * that account. start records each controller in shown, and close tears them down after the test.
 * Failure paths remove a mode's handler from stub.api.handlers or change stub.api.token. Reloads
 * first edit the profile JSON that stub.api answers with.
 */
package ru.garnono.lk.adapter;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.garnono.lk.R;
import ru.garnono.lk.StubRule;
import ru.garnono.lk.activity.MainActivity;
import ru.garnono.lk.model.AuthParams;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.stub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tabs, support and settings (J05, J14-J20, J61). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Gives each test stub.api, whose handlers answer the app's requests per mode and whose
     * account JSON the tests edit.
     */
    @Rule
    public StubRule stub = new StubRule();

    /**
     * Every controller started through start, so close can destroy it even when the test fails
     * midway.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    /** Destroys the activities of a test, so their fragments leave the EventBus shared by the tests. */
    @After
    public void close() {
        for (ActivityController<?> c : shown) c.pause().stop().destroy();
    }

    private MainActivity start(Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // it is handed back.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shown.add(c);
        return c.get();
    }

    @Before
    public void loggedIn() {
        // The account list has one entry, account 100234 in group 1, which
        // mainScreenShowsProfileAndOpensEachScreen expects in the profile request.
        StubRule.prefs().edit().putString("available_accounts", "[{\"account\":\"100234\",\"grp\":\"1\"}]")
                .putString("userColor", "#3498DB").putString("userPass", "1234").commit();
    }

    private static Intent next() {
        // Robolectric removes the Intent it returns from its queue, so each call gives the next
        // started activity once, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent awaitStarted() {
        // A one-slot array, because the lambda may only capture effectively final locals but must
        // hand the Intent out.
        final Intent[] started = new Intent[1];
        // next() consumes the Intent, so it is stored by the same call that finds it non-null;
        // polling again would lose it.
        StubRule.await(() -> (started[0] = next()) != null);
        return started[0];
    }

    private MainActivity main(Intent intent) {
        MainActivity a = start(intent);
        // Polls until the list is shown and the MenuAdapter's trust field is set; the test that
        // removes the credit_info handler waits on that request instead, so it uses start rather
        // than this.
        StubRule.await(() -> list(a).getVisibility() == View.VISIBLE && ((MenuAdapter) list(a).getAdapter()).trust != null);
        return a;
    }

    private MainActivity main() {
        return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The list of the fragment on top, laid out tall enough to hold every row. */
    private static RecyclerView list(MainActivity a) {
        // Looks the fragment up in R.id.container on every call, so after a tab switch or a retry
        // it returns the list of whichever fragment is there now.
        RecyclerView list = (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.recyclerview);
        // Laid out again on every call, because row and findViewById see only the rows
        // RecyclerView has laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The menu row with the given title. */
    private static View row(RecyclerView list, String title) {
        // Compares menu_title text exactly and skips children that have no menu_title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(R.id.menu_title);
            if (label != null && title.equals(((TextView) label).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static Intent click(View v) {
        // An Intent that the click listener starts directly is read back at once; next() gives
        // null when the click starts nothing, and callers then fail on getComponent.
        v.performClick();
        return next();
    }

    private JsonObject profile() {
        // Properties added to this object show up in the next get_abonent_all answer, which is how
        // the reload tests change the balance.
        return stub.api.account.getAsJsonObject("core").getAsJsonObject("profile");
    }

    private static void tab(MainActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(position).select();
        // Idling the main looper runs the work the selection queued before list(a) is read.
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsProfileAndOpensEachScreen() {
        RecyclerView list = list(main());
        assertTrue(stub.api.lastRequest("mode=get_abonent_all").contains("&account=100234&grp=1"));
        String balance = text(list, R.id.balance_textview);
        // Only the digits are compared, so separators don't matter: "15 205 руб." and "152,05
        // руб." both reduce to 15205.
        assertTrue(balance, balance.replaceAll("\\D", "").equals("15205") && balance.endsWith(" руб."));
        assertEquals("Договор № 100234", text(list, R.id.t_account));
        assertEquals("Иван", text(list, R.id.t_client));
        assertEquals("Домашний 100", text(list, R.id.t_tariff));
        assertTrue(text(list, R.id.t_device_count).startsWith("+ 2 "));
        assertEquals("Иван", StubRule.prefs().getString("client_short", null));
        String[][] screens = {{"Пополнить баланс", "NewWalletActivity"}, {"«Отсрочка платежа»", "TrustActivity"},
                {"Услуга «Поделись»", "ShareActivity"}, {"Расходы, пополнение и статистика", "StatActivity"},
                {"Тариф", "DeviceActivity"}, {"Мои услуги", "MyServicesActivity"}, {"Мои точки подключения", "DeviceActivity"},
                {"SMS-информирование", "SmsInfoActivity"}, {"«Турбо День»", "TurboDayActivity"}, {"«Турбо Драйв»", "TurboActivity"},
                {"Антивирус", "AntivirusActivity"}, {"Видеонаблюдение", "CctvActivity"}, {"Приложения «Примерсеть»", "GarnonoAppsActivity"}};
        // Each menu row must start its activity under .activity with accountDetails attached; each
        // click's Intent is consumed before the next click.
        for (String[] s : screens) {
            Intent i = click(row(list, s[0]));
            assertEquals(s[0], ".activity." + s[1], i.getComponent().getShortClassName());
            assertNotNull(s[0], i.getSerializableExtra("accountDetails"));
        }
        // Rows with extra payloads are clicked again to check them: trust details, and the flags
        // that open DeviceActivity on its tariff or its devices.
        assertNotNull(click(row(list, "«Отсрочка платежа»")).getSerializableExtra("trustDetails"));
        assertTrue(click(row(list, "Тариф")).getBooleanExtra("isOpenTariff", false));
        assertTrue(click(row(list, "Мои точки подключения")).getBooleanExtra("isOpenDevices", false));
        // The three profile cards open statistics, the tariff and the profile.
        assertEquals(".activity.StatActivity", click(list.findViewById(R.id.balance_cardview)).getComponent().getShortClassName());
        assertTrue(click(list.findViewById(R.id.tarif_cardview)).getBooleanExtra("isOpenTariff", false));
        assertEquals(".activity.ProfileActivity", click(list.findViewById(R.id.account_cardview)).getComponent().getShortClassName());
    }

    @Test
    public void promisedPaymentWithoutItsStatusShowsItUnavailable() {
        // With this handler gone the trust field need not be set, so the test waits for the
        // credit_info request to have been sent instead of calling main().
        stub.api.handlers.remove("credit_info");
        // A null Intent makes Robolectric launch MainActivity with a default Intent.
        MainActivity a = start(null);
        StubRule.await(() -> list(a).getVisibility() == View.VISIBLE && stub.api.lastRequest("mode=credit_info") != null);
        Intent i = click(row(list(a), "«Отсрочка платежа»"));
        assertEquals(".activity.TrustAlreadyActivity", i.getComponent().getShortClassName());
        assertEquals("other", i.getStringExtra("reason"));
    }

    @Test
    public void pushOpensTheMainScreen() {
        MainActivity a = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("isReceivedPUSH", true).putExtra("pushMsg", "Баланс пополнен"));
        // A launch from a push must still show the stored account's profile.
        assertEquals("Договор № 100234", text(list(a), R.id.t_account));
    }

    @Test
    public void pullToRefreshReloadsTheProfile() throws Exception {
        MainActivity a = main();
        profile().addProperty("cash", "-300");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener; calling
        // onRefresh on it runs the refresh without a simulated pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StubRule.await(() -> text(list(a), R.id.balance_textview).startsWith("-300"));
        // The spinner must be off once the reloaded balance is shown.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void operationDoneReloadsTheProfile() {
        MainActivity a = main();
        profile().addProperty("cash", "42");
        EventBus.getDefault().post(new BoolHolder(true));
        // The space after 42 keeps a longer number that only starts with 42 from passing.
        StubRule.await(() -> text(list(a), R.id.balance_textview).startsWith("42 "));
    }

    @Test
    public void invalidSessionLogsOut() {
        // With the stub's token changed, the session counts as invalid: the app must start
        // LoginActivity and drop auth_token and userPass.
        stub.api.token = "revoked";
        start(null);
        assertEquals(".activity.LoginActivity", awaitStarted().getComponent().getShortClassName());
        assertFalse(StubRule.prefs().contains("auth_token"));
        assertFalse(StubRule.prefs().contains("userPass"));
    }

    @Test
    public void loadErrorPageRetries() {
        // Without the get_abonent_all handler the profile can't load and the error page shows; the
        // handler is kept so it can be put back before the retry.
        ApiStub.Handler profileMode = stub.api.handlers.remove("get_abonent_all");
        MainActivity a = start(null);
        StubRule.await(() -> a.findViewById(R.id.retry) != null);
        assertEquals(View.GONE, a.findViewById(R.id.tablayout).getVisibility());
        stub.api.handlers.put("get_abonent_all", profileMode);
        a.findViewById(R.id.retry).performClick();
        // Checked right after the click, without waiting, so retry must show the tab bar at once.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tablayout).getVisibility());
        StubRule.await(() -> list(a).getVisibility() == View.VISIBLE);
        assertEquals("Договор № 100234", text(list(a), R.id.t_account));
    }

    @Test
    public void retryReplacesTheErrorPage() {
        ApiStub.Handler profileMode = stub.api.handlers.remove("get_abonent_all");
        MainActivity a = start(null);
        StubRule.await(() -> a.findViewById(R.id.retry) != null);
        stub.api.handlers.put("get_abonent_all", profileMode);
        a.findViewById(R.id.retry).performClick();
        StubRule.await(() -> list(a).getVisibility() == View.VISIBLE);
        // No retry view and one fragment left means retry replaced the error page rather than
        // adding the main page on top of it.
        assertNull(a.findViewById(R.id.retry));
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void tabsSwitchMainSupportAndSettings() {
        MainActivity a = main();
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // Tab positions: 0 is the main page, 1 support, 2 settings; each one sets the toolbar
        // title.
        tab(a, 1);
        assertEquals("Поддержка", toolbar.getTitle());
        assertEquals(".activity.CallbackActivity", click(row(list(a), "Обратный звонок")).getComponent().getShortClassName());
        assertEquals(".activity.ContactsActivity", click(row(list(a), "Контакты")).getComponent().getShortClassName());
        tab(a, 2);
        assertEquals("Настройки", toolbar.getTitle());
        assertNotNull(list(a).findViewById(R.id.bLogout));
        tab(a, 0);
        assertEquals("ЛК Provider.example", toolbar.getTitle());
        // The main tab's balance card is waited for rather than checked at once.
        StubRule.await(() -> list(a).findViewById(R.id.balance_cardview) != null);
    }

    @Test
    public void settingsShowProfileHeaderAndOpenEachScreen() {
        MainActivity a = main();
        tab(a, 2);
        RecyclerView list = list(a);
        assertEquals("Иван", text(list, R.id.tname));
        // short_name holds initials: "Иван" gives "И", and after the AuthParams event below "Пётр
        // Петров" gives "ПП".
        assertEquals("И", text(list, R.id.short_name));
        assertEquals("100234", text(list, R.id.tAccount));
        String[][] screens = {{"Имя пользователя", "ProfileActivity"}, {"Пароль от личного кабинета", "ProfilePasswordActivity"},
                {"История активности", "HistorySessionsActivity"}, {"Сменить код доступа", "LocalAuthActivity"},
                {"Уведомления", "PushInfoActivity"}};
        for (String[] s : screens) {
            assertEquals(s[0], ".activity." + s[1], click(row(list, s[0])).getComponent().getShortClassName());
        }
        // Clicked again to check that the access-code row opens LocalAuthActivity in isRestoreCode
        // mode.
        assertEquals("isRestoreCode", click(row(list, "Сменить код доступа")).getStringExtra("mode"));
        // Checked without await, so the header must change while post runs.
        EventBus.getDefault().post(new AuthParams("Пётр Петров", true));
        assertEquals("Пётр Петров", text(list(a), R.id.tname));
        assertEquals("ПП", text(list(a), R.id.short_name));
    }

    @Test
    public void settingsLogoutEndsTheSession() {
        MainActivity a = main();
        tab(a, 2);
        // Logout must send a logout request for the stored account, clear the stub's token, open
        // LoginActivity and drop auth_token and notFirstRun.
        list(a).findViewById(R.id.bLogout).performClick();
        assertEquals(".activity.LoginActivity", awaitStarted().getComponent().getShortClassName());
        assertTrue(stub.api.lastRequest("mode=logout").contains("&account=100234&grp=1"));
        assertNull(stub.api.token);
        assertFalse(StubRule.prefs().contains("auth_token"));
        assertFalse(StubRule.prefs().contains("notFirstRun"));
    }
}
