/*
 * Covers application start, push handling and screens that only show the data they are given,
 * under Robolectric with the StubRule account. start opens a screen from a given intent or a bare
 * explicit one. click taps a view and returns the next activity the application was asked to
 * start. profile parses the stub profile for screens that take accountDetails. Push tests send
 * text through the messaging service and then inspect the shadow notification manager and the
 * Realm the pushes are written to. Other tests drive stub data or the package manager to reach
 * fallback and empty branches.
 */
package ru.garnono.lk.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ru.garnono.lk.R;
import ru.garnono.lk.StubRule;
import ru.garnono.lk.dto.RealmRecord;
import ru.garnono.lk.dto.TextWrapper;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.service.FirebaseService;
import ru.garnono.lk.service.MyFirebaseMessagingService;
import ru.garnono.lk.view.AspectImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, pushes and the screens that only show what they are given (J01, J03, J04, J06, J22, J25, J54, J55, J60, J64). */
@RunWith(RobolectricTestRunner.class)
public class StubsJobsTest {

    /**
     * A new rule instance, and so fresh stub data, for each test.
     */
    @Rule
    public StubRule stub = new StubRule();

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // A null intent becomes a plain explicit intent for the screen class.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Robolectric removes the intent from its queue of started activities as it returns it,
        // and returns null if nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private UserProfile profile() {
        return new Gson().fromJson(stub.api.account.getAsJsonObject("core").get("profile"), UserProfile.class);
    }

    @Test
    public void appStartKeepsOneDeviceIdAndSetsUpTheLibraries() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Robolectric has already run the application's start-up, so the device id, push token and
        // tracker are expected to be set before the test body runs.
        assertNotNull(ApiUrls.deviceId);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ApiUrls.pushToken);
        assertNotNull(App.getTracker());
        // Opening and closing a Realm proves Realm was initialised at start; it would throw
        // otherwise.
        Realm.getInstance(new RealmConfiguration.Builder().name("start").build()).close();
        // uniqueId is a private static cache, so it is reached by reflection and set with a null
        // target; clearing it makes getUniqueId read the stored value instead of the cached one.
        Field cached = App.class.getDeclaredField("uniqueId");
        cached.setAccessible(true);
        cached.set(null, null);
        String id = App.getUniqueId(app);
        assertEquals(id, App.getUniqueId(app));
        cached.set(null, null);
        assertEquals("a restart reads the stored id", id, App.getUniqueId(app));
    }

    public static class TokenListener {
        String token;

        @Subscribe
        public void onEvent(TextWrapper text) {
            token = text.value;
        }
    }

    @Test
    public void refreshedTokenIsPosted() {
        TokenListener listener = new TokenListener();
        EventBus.getDefault().register(listener);
        // Unregistering right after the call works because the test expects onTokenRefresh to
        // deliver the token to the listener before it returns.
        Robolectric.setupService(FirebaseService.class).onTokenRefresh();
        EventBus.getDefault().unregister(listener);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), listener.token);
    }

    private static void push(String body) {
        // A new service instance handles each message, so any state shared between pushes has to
        // live outside it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(null, body));
    }

    private static Realm pushes() {
        // Opens the push store by name; it reads the service's data only if the service writes
        // under the same name.
        return Realm.getInstance(new RealmConfiguration.Builder().name("lk.pushes.realm").schemaVersion(0).build());
    }

    @Test
    public void pushIsNotifiedAndStored() {
        push("Баланс пополнен");
        push("Тариф изменён");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes leave a single notification, so the second one replaced the first.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Тариф изменён", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isReceivedPUSH", false));
        // Both pushes were stored, with ids counting up to 2.
        assertEquals(2, pushes().where(RealmRecord.class).max("id").intValue());
    }

    @Test
    public void theLatestPushOpensWithItsOwnText() {
        push("Баланс пополнен");
        push("Тариф изменён");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        // The notification's intent has to carry the text of the latest push, not the first.
        assertEquals("Тариф изменён", open.getStringExtra("pushMsg"));
    }

    @Test
    public void pushHistoryReadsTheStoredPushes() {
        push("Баланс пополнен");
        PushHistoryActivity activity = start(PushHistoryActivity.class, null);
        assertEquals("История уведомлений", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Uses the screen's own realm field to count what it reads.
        assertEquals(1, activity.realm.where(RealmRecord.class).findAll().size());
    }

    @Test
    public void paymentOpensTheOrderPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("account", "100234").putExtra("pay_summ", "200")
                .putExtra("order_id", "abc123").putExtra("order_url", "https://pay.example/order/abc123");
        PaymentActivity activity = start(PaymentActivity.class, intent);
        assertEquals("100234", text(activity, R.id.acc_numb));
        // The amount extra is shown with the word рублей appended.
        assertEquals("200 рублей", text(activity, R.id.total_sum));
        assertEquals("abc123", text(activity, R.id.order_numb));
        Intent page = click(activity, R.id.button);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pay.example/order/abc123", page.getDataString());
    }

    @Test
    public void trustUnavailableShowsEachReason() {
        // Each row holds the reason extra, the expected title and the expected body; used shows
        // the postpone date from the profile, and an unknown reason falls back to the same text as
        // other.
        String[][] cases = {
                {"request", "Обещанный платеж недоступен", "Обещанный платеж можно взять, когда баланс станет отрицательным."},
                {"used", "Обещанный платеж уже подключен", "Дата окончания: 20.05.2024"},
                {"not paid", "Обещанный платеж недоступен", "Предыдущий обещанный платеж не погашен."},
                {"other", "Обещанный платеж недоступен", "Обещанный платеж сейчас недоступен."},
                {"unknown", "Обещанный платеж недоступен", "Обещанный платеж сейчас недоступен."}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrustAlreadyActivity.class)
                    .putExtra("reason", c[0]).putExtra("postpone", profile().getPostponeDate());
            TrustAlreadyActivity activity = start(TrustAlreadyActivity.class, intent);
            assertEquals(c[1], text(activity, R.id.tTitle));
            assertEquals(c[2], text(activity, R.id.tDate));
            activity.findViewById(R.id.button).performClick();
            // A new screen is started for each case, and its button must finish it.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void trustUnavailableWithoutAPostponeDate() {
        // Without a postpone extra, the screen still has to start and show the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrustAlreadyActivity.class).putExtra("reason", "request");
        TrustAlreadyActivity activity = start(TrustAlreadyActivity.class, intent);
        assertEquals("Обещанный платеж недоступен", text(activity, R.id.tTitle));
    }

    @Test
    public void cctvListsTheCameraAddresses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CctvActivity.class).putExtra("accountDetails", profile());
        CctvActivity activity = start(CctvActivity.class, intent);
        assertEquals("Видеонаблюдение", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // A recycler view creates no child rows until it is measured and laid out, so the test
        // gives it an exact size of 480 by 800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("ул. Ленина, д. 1, подъезд 2", ((TextView) list.getChildAt(1).findViewById(R.id.tTitle)).getText().toString());
    }

    @Test
    public void cctvWithoutCamerasSaysSo() {
        JsonObject services = stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").getAsJsonObject("services");
        // Keys are copied to an array first, because removing from the live keySet while iterating
        // over it would throw.
        for (String id : services.keySet().toArray(new String[0])) {
            if ("cctv".equals(services.getAsJsonObject(id).get("web_info").getAsString())) services.remove(id);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CctvActivity.class).putExtra("accountDetails", profile());
        CctvActivity activity = start(CctvActivity.class, intent);
        assertEquals("Ни одной камеры не установлено", text(activity, R.id.errorText));
        // With no cameras, the error text replaces the list, which is hidden with GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void appsOpenTheirStorePages() {
        GarnonoAppsActivity activity = start(GarnonoAppsActivity.class, null);
        assertEquals("Приложения «Пример.ру»", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Each button opens its app's page through a market URI.
        assertEquals("market://details?id=garnono.moigorod", click(activity, R.id.mgButton).getDataString());
        assertEquals("market://details?id=ru.garnono.file", click(activity, R.id.fileButton).getDataString());
    }

    @Test
    public void appsFallBackToTheWebStoreWithoutAStoreApp() {
        GarnonoAppsActivity activity = start(GarnonoAppsActivity.class, null);
        String web = "https://play.google.com/store/apps/details?id=ru.garnono.file";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // checkActivities(true) makes starting an intent fail unless something resolves it, and
        // only the web URI is given a resolver, so the screen has to fall back from the market URI
        // to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, click(activity, R.id.fileButton).getDataString());
    }

    @Test
    public void pushInfoOpensTheNotificationSettings() {
        PushInfoActivity activity = start(PushInfoActivity.class, null);
        assertEquals("Уведомления", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Intent settings = click(activity, R.id.button);
        // Opens the system notification settings with the package under the app_package extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("app_package"));
        AspectImageView image = activity.findViewById(R.id.mIMG);
        // With an exact width of 400 and at most 1000 in height, the image has to settle on a
        // height of 224.
        image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(224, image.getMeasuredHeight());
    }

    @Test
    public void pushInfoNamesTheAppUnderTheAndroid8Extra() {
        PushInfoActivity activity = start(PushInfoActivity.class, null);
        Intent settings = click(activity, R.id.button);
        // Settings.EXTRA_APP_PACKAGE is a different key from app_package, so the intent carries
        // the package under both.
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void contactsOpenTheServiceDetailsDocument() {
        ContactsActivity activity = start(ContactsActivity.class, null);
        assertEquals("Контакты", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Intent document = click(activity, R.id.mButton);
        // The button opens the document through a view intent that carries its URL.
        assertEquals("http://provider.example/file.php/id/f424036/name/sserv_details.pdf", document.getDataString());
    }
}
