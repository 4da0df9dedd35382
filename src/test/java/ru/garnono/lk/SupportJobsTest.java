/*
 * Tests the SMS-informing steps, antivirus licence ordering and the support callback, with the
 * tall-screen qualifier applied to the whole class. A UserProfile is built by running the
 * get_abonent_all handler in-process and parsing the result with Gson, so it reflects the account
 * JSON at that moment. Tests edit that JSON (services, sms_inform_req, tariffs, callbacks) before
 * start to choose which step a screen opens. start destroys the previous activity, so only one
 * lives at a time, and start and click idle the main looper once. page, list and dialog wait for
 * asynchronous results, and unregister cleans up the bus registration and the last screen.
 */
package ru.garnono.lk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import ru.garnono.lk.activity.AntivirusActivity;
import ru.garnono.lk.activity.CallbackActivity;
import ru.garnono.lk.activity.SmsInfoActivity;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.fragment.CallbackOrderFragment;
import ru.garnono.lk.fragment.CallbackResultFragment;
import ru.garnono.lk.license.LicenseFragment;
import ru.garnono.lk.license.OrderFragment;
import ru.garnono.lk.license.OrderResultFragment;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.sms.ActiveSmsInfoFragment;
import ru.garnono.lk.sms.ConfirmSmsInfoFragment;
import ru.garnono.lk.sms.RequestSmsInfoFragment;
import ru.garnono.lk.sms.WelcomeSmsInfoFragment;
import ru.garnono.lk.stub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.garnono.lk.StubRule.await;
import static ru.garnono.lk.StubRule.awaitDialog;
import static ru.garnono.lk.StubRule.page;
import static ru.garnono.lk.StubRule.text;
import static ru.garnono.lk.StubRule.type;

/** SMS informing (J48-J50), Dr.Web licences (J51-J53) and the support callback (J62-J63). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SupportJobsTest {
    @Rule public StubRule stub = new StubRule();
    /**
     * Set by onReload only while this object is registered on the default EventBus, which only the
     * activation test does.
     */
    boolean reloaded;

    @Subscribe
    public void onReload(BoolHolder h) {
        reloaded = h.enabled;
    }

    ActivityController<?> shown;

    @After
    public void unregister() {
        // Guarded because most tests never register; the last shown activity is destroyed here as
        // well.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (shown != null) shown.pause().stop().destroy();
    }

    JsonElement call(String mode, String... kv) {
        Map<String, String> q = new HashMap<>();
        // Pairs alternate key and value, so call("request_sms_inform", "phone", p) yields
        // {phone=p}. An odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
        // Runs the handler directly, changing ApiStub's account state without going through the
        // app.
        return stub.api.handlers.get(mode).handle(stub.api, q);
    }

    UserProfile profile() {
        // Rebuilt on every call, so each profile reflects the latest edits to the account JSON.
        return new Gson().fromJson(call("get_abonent_all"), UserProfile.class);
    }

    JsonObject services() {
        // Services are keyed by string ids; removing key 1008 makes the SMS screen open at its
        // welcome step instead of the active one.
        return stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").getAsJsonObject("services");
    }

    ServiceDetails service(String webInfo) {
        // Returns null when no service has this webInfo, which the error test uses to show nothing
        // was added.
        for (ServiceDetails s : profile().getServices().values()) if (webInfo.equals(s.getWebInfo())) return s;
        return null;
    }

    /** Starts the screen as MenuAdapter does (the profile under "accountDetails") or, with no profile, as SupportMenuAdapter. */
    <T extends Activity> T start(Class<T> type, UserProfile profile) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        if (profile != null) i.putExtra("accountDetails", profile);
        // Ends the previous activity before building the next, so a test that restarts a screen
        // never keeps two alive.
        if (shown != null) shown.pause().stop().destroy();
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        shown = c;
        // A condition that is always true makes await idle the main looper exactly once.
        await(() -> true);
        return c.get();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        await(() -> true);
    }

    /** Waits for the dialog with this message. */
    static AlertDialog dialog(String message) {
        // Dismissing the dialog means a later wait for the same message matches only a new dialog;
        // callers can still press its buttons afterwards.
        AlertDialog d = (AlertDialog) awaitDialog(message);
        d.dismiss();
        return d;
    }

    RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Waits for an adapter and at least one laid-out row, since the list fills after a reply.
        await(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return rv;
    }

    static String rowTexts(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // For each laid-out row, appends the text of whichever of these four ids the row has,
            // each followed by |; only rows currently laid out are read.
            for (int id : new int[]{R.id.menu_title, R.id.section_header, R.id.tAddress, R.id.tDate}) {
                if (v.findViewById(id) != null) sb.append(text(v, id)).append('|');
            }
        }
        return sb.toString();
    }

    // J48
    @Test
    public void smsInformingOpensTheStepTheProfileCalls() {
        // With the default profile the screen opens on the active step and shows the phone that is
        // subscribed.
        View active = page(start(SmsInfoActivity.class, profile()), ActiveSmsInfoFragment.class);
        assertEquals("Услуга подключена", text(active, R.id.patternTitle));
        assertEquals("на номер +7 (999) 123-45-67", text(active, R.id.textResult));

        services().remove("1008");
        page(start(SmsInfoActivity.class, profile()), WelcomeSmsInfoFragment.class);

        // A pending request state in sms_inform_req makes the screen open directly at the confirm
        // step.
        stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").addProperty("sms_inform_req", "2");
        page(start(SmsInfoActivity.class, profile()), ConfirmSmsInfoFragment.class);
    }

    // J49
    @Test
    public void requestingTheCodeLeadsToTheConfirmStep() {
        services().remove("1008");
        SmsInfoActivity a = start(SmsInfoActivity.class, profile());
        click(page(a, WelcomeSmsInfoFragment.class), R.id.sms_confirm_button);
        View request = page(a, RequestSmsInfoFragment.class);
        type(request, R.id.editText, "+7 (900) 555-11-22");
        click(request, R.id.sms_confirm_button);
        page(a, ConfirmSmsInfoFragment.class);
        String sent = stub.api.lastRequest("mode=request_sms_inform");
        assertTrue(sent, sent.contains("phone=+7 (900) 555-11-22") && sent.contains("account=100234"));
        // After the request the profile reports sms_inform_req 1, which is the state that opens
        // the confirm step.
        assertEquals("1", profile().getSmsInformReq());
    }

    // J50
    @Test
    public void theRightCodeActivatesSmsInforming() {
        services().remove("1008");
        EventBus.getDefault().register(this);
        SmsInfoActivity a = start(SmsInfoActivity.class, profile());
        click(page(a, WelcomeSmsInfoFragment.class), R.id.sms_confirm_button);
        View request = page(a, RequestSmsInfoFragment.class);
        type(request, R.id.editText, "+79005551122");
        click(request, R.id.sms_confirm_button);
        View confirm = page(a, ConfirmSmsInfoFragment.class);
        type(confirm, R.id.editText, "4821");
        click(confirm, R.id.sms_confirm_button);
        View active = page(a, ActiveSmsInfoFragment.class);
        assertTrue(text(active, R.id.textResult).contains("на Ваш номер +79005551122"));
        assertTrue(stub.api.lastRequest("mode=add_sms_inform").contains("password=4821"));
        assertTrue(reloaded);
        // Activation leaves the fragment back stack empty and posts a reload event; the service
        // then holds the phone that was entered.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("+79005551122", service("SMSinfo").getContent());
    }

    @Test
    public void smsErrorsAreShownInWords() {
        services().remove("1008");
        SmsInfoActivity a = start(SmsInfoActivity.class, profile());
        click(page(a, WelcomeSmsInfoFragment.class), R.id.sms_confirm_button);
        View request = page(a, RequestSmsInfoFragment.class);
        type(request, R.id.editText, "");
        click(request, R.id.sms_confirm_button);
        dialog("Неверно указан номер телефона");

        // This fresh confirm step has no pending request in ApiStub, so the first code is refused
        // for that reason; the direct call afterwards creates one, and then a wrong code is
        // refused.
        stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").addProperty("sms_inform_req", "1");
        View confirm = page(start(SmsInfoActivity.class, profile()), ConfirmSmsInfoFragment.class);
        type(confirm, R.id.editText, "4821");
        click(confirm, R.id.sms_confirm_button);
        dialog("Запрос на добавления услуги не обнаружен");

        call("request_sms_inform", "phone", "+79005551122");
        type(confirm, R.id.editText, "1111");
        click(confirm, R.id.sms_confirm_button);
        dialog("Указан неверный пароль");
        assertEquals(null, service("SMSinfo"));
    }

    @Test
    public void smsRefusalsWithoutAnErrorAreShown() {
        // Replies of sent 0 and done 0 without an error field must still produce the generic error
        // dialog.
        stub.api.handlers.put("request_sms_inform", (s, q) -> ApiStub.obj("sent", 0));
        stub.api.handlers.put("add_sms_inform", (s, q) -> ApiStub.obj("done", 0));
        services().remove("1008");
        SmsInfoActivity a = start(SmsInfoActivity.class, profile());
        click(page(a, WelcomeSmsInfoFragment.class), R.id.sms_confirm_button);
        click(page(a, RequestSmsInfoFragment.class), R.id.sms_confirm_button);
        dialog("Произошла ошибка. Повторите попытку позже");
        stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").addProperty("sms_inform_req", "1");
        click(page(start(SmsInfoActivity.class, profile()), ConfirmSmsInfoFragment.class), R.id.sms_confirm_button);
        dialog("Произошла ошибка. Повторите попытку позже");
    }

    @Test
    public void smsRepliesAfterLeavingShowNothing() {
        Semaphore replies = new Semaphore(0);
        for (String mode : new String[]{"request_sms_inform", "add_sms_inform"}) {
            // Each handler blocks until the semaphore is released, so both requests are still
            // pending when the activities are gone.
            stub.api.handlers.put(mode, (s, q) -> { replies.acquireUninterruptibly(); return ApiStub.obj("error", "too early"); });
        }
        services().remove("1008");
        SmsInfoActivity a = start(SmsInfoActivity.class, profile());
        click(page(a, WelcomeSmsInfoFragment.class), R.id.sms_confirm_button);
        page(a, RequestSmsInfoFragment.class).findViewById(R.id.sms_confirm_button).performClick();
        stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").addProperty("sms_inform_req", "1");
        // Starting the second screen destroys the first, and the second is destroyed just below,
        // so both replies arrive after their screens have closed.
        page(start(SmsInfoActivity.class, profile()), ConfirmSmsInfoFragment.class).findViewById(R.id.sms_confirm_button).performClick();
        shown.pause().stop().destroy();
        // Cleared so unregister does not destroy the same activity a second time.
        shown = null;
        replies.release(2);
        long end = System.currentTimeMillis() + 1000;
        // Keeps idling the main looper for one second so any late reply callbacks run; the test
        // passes if nothing fails.
        await(() -> System.currentTimeMillis() > end);
    }

    // J51
    @Test
    public void antivirusShowsTheOffersAndTheComparison() {
        AntivirusActivity a = start(AntivirusActivity.class, profile());
        RecyclerView rv = list(a);
        // The built-in offers show 89 for the second price and the server list shows 95, so a 95
        // prefix shows that the list has replaced the built-in offers.
        await(() -> text(rv, R.id.second_price).startsWith("95"));
        assertEquals("Dr.Web Классик", text(rv, R.id.first_av_title));
        assertEquals("75 руб. в месяц", text(rv, R.id.first_price));
        assertEquals("Dr.Web Премиум", text(rv, R.id.second_av_title));
        // The adapter holds 16 items whether the prices come from the server list or from the
        // built-in offers.
        assertEquals(16, rv.getAdapter().getItemCount());
        assertTrue(rowTexts(rv).startsWith("Компоненты защиты|Антивирус|"));
        assertNotNull(stub.api.lastRequest("mode=get_drweb_tariff_list"));
    }

    @Test
    public void withoutTheOfferListTheBuiltInOffersShow() {
        // With no handler for the offer list, the screen must fall back to its built-in offers.
        stub.api.handlers.remove("get_drweb_tariff_list");
        RecyclerView rv = list(start(AntivirusActivity.class, profile()));
        assertEquals("Dr.Web Классик", text(rv, R.id.first_av_title));
        assertEquals("89 руб. в месяц", text(rv, R.id.second_price));
        assertEquals(16, rv.getAdapter().getItemCount());
    }

    void openOrder(AntivirusActivity a, int button) {
        RecyclerView rv = list(a);
        // Waits for the server prices before clicking, so the order screen shows them.
        await(() -> text(rv, R.id.second_price).startsWith("95"));
        click(rv, button);
    }

    // J52
    @Test
    public void orderingPremiumGivesTheKeyAndTheDownloadLink() {
        AntivirusActivity a = start(AntivirusActivity.class, profile());
        openOrder(a, R.id.second_button);
        View order = page(a, OrderFragment.class);
        assertEquals("Dr.Web Премиум", ((Toolbar) order.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Dr.Web Премиум", text(order, R.id.tariffText));
        assertEquals("95 руб. в месяц", text(order, R.id.tPrice));
        click(order, R.id.orderButton);
        dialog("Подключить услугу?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View result = page(a, OrderResultFragment.class);
        assertTrue(stub.api.lastRequest("mode=add_drweb").contains("tariff_id=AV+AS+PC"));
        // The licence password shown is expected to be eight characters long.
        assertEquals(8, text(result, R.id.tPswd).length());
        // Clicking the link copies the download address to the clipboard rather than opening it.
        click(result, R.id.tUrl);
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://isp.example/drweb/android.apk", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Dr.Web Премиум", licenceOf("AV+AS+PC"));
        click(result, R.id.exitButton);
        assertTrue(a.isFinishing());
    }

    String licenceOf(String tariffId) {
        // Returns the tariff address of the first service whose tariff id matches; the tests
        // expect this field to hold the offer title.
        for (ServiceDetails s : profile().getServices().values())
            if (s.getTariff() != null && tariffId.equals(s.getTariff().getId())) return s.getTariff().getAddress();
        return null;
    }

    @Test
    public void aClassicOrderTheServerRefusesShowsTheSupportMessage() {
        AntivirusActivity a = start(AntivirusActivity.class, profile());
        openOrder(a, R.id.first_button);
        View order = page(a, OrderFragment.class);
        assertEquals("Dr.Web Классик", text(order, R.id.tariffText));
        // Dropping the first tariff from the support list makes the order for it fail, as the
        // error dialog expected next shows.
        stub.api.account.getAsJsonObject("support").getAsJsonArray("drweb_tariffs").remove(0);
        click(order, R.id.orderButton);
        dialog("Подключить услугу?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("Ошибка при добавлении услуги. Пожалуйста,обратитесь в техническую поддержку 00-00-00");
        assertTrue(stub.api.lastRequest("mode=add_drweb").contains("tariff_id=AV&"));
    }

    // J53
    @Test
    public void myLicencesListsTheAntivirusServices() {
        AntivirusActivity a = start(AntivirusActivity.class, profile());
        // The third card opens the licence list; list(a) then finds the first recyclerview in the
        // activity, which is now that fragment's list.
        click(list(a), R.id.third_card);
        page(a, LicenseFragment.class);
        RecyclerView rv = list(a);
        assertEquals("ivanov@mail.example|Активировано до 31.12.2024|", rowTexts(rv));

        // Without service 1007 there are no licences, so the fragment shows its error text and
        // hides the list.
        services().remove("1007");
        a = start(AntivirusActivity.class, profile());
        click(list(a), R.id.third_card);
        View licences = page(a, LicenseFragment.class);
        assertEquals("В данный момент у Вас нет активных лицензий", text(licences, R.id.errorText));
        assertEquals(View.GONE, licences.findViewById(R.id.recyclerview).getVisibility());
    }

    View orderCall(CallbackActivity a, String name, String phone) {
        View form = page(a, CallbackOrderFragment.class);
        type(form, R.id.eName, name);
        type(form, R.id.ePhone, phone);
        click(form, R.id.orderButton);
        return form;
    }

    // J62
    @Test
    public void orderingACallbackShowsTheOrderedCall() {
        CallbackActivity a = start(CallbackActivity.class, null);
        orderCall(a, "Иван", "+79001234567");
        View result = page(a, CallbackResultFragment.class);
        assertEquals("Иван, мы перезвоним Вам по номеру +79001234567", text(result, R.id.textResult));
        // The callback request is logged under its own path, not under a mode= query.
        String sent = stub.api.lastRequest("/reversecall/place_order");
        assertTrue(sent, sent.contains("phone=+79001234567") && sent.contains("name=Иван"));
    }

    // J63
    @Test
    public void cancellingTheCallbackSendsItsCredentialsAndOpensANewForm() {
        CallbackActivity a = start(CallbackActivity.class, null);
        orderCall(a, "Иван", "+79001234567");
        click(page(a, CallbackResultFragment.class), R.id.cancelButton);
        View form = page(a, CallbackOrderFragment.class);
        // ApiStub stores the order under id 1 in support.callbacks; the cancel request must echo
        // its id, secret, hash and timestamp.
        JsonObject order = stub.api.account.getAsJsonObject("support").getAsJsonObject("callbacks").getAsJsonObject("1");
        String sent = stub.api.lastRequest("/reversecall/cancel_order");
        assertTrue(sent, sent.contains("id=1") && sent.contains("secret=" + order.get("secret").getAsString())
                && sent.contains("hash=" + order.get("hash").getAsString()) && sent.contains("timestamp=" + order.get("timestamp")));
        assertTrue(order.has("cancelled"));
        // A cancelled order leads back to a fresh form with an empty phone field.
        assertEquals("", text(form, R.id.ePhone));
    }

    @Test
    public void callbackErrorsAreShown() {
        CallbackActivity a = start(CallbackActivity.class, null);
        // An empty phone fails the order. Marking order 1 as cancelled before pressing cancel then
        // makes the cancellation fail as well.
        orderCall(a, "Иван", "");
        dialog("Не удалось заказать звонок. Проверьте номер телефона");
        orderCall(a, "Иван", "+79001234567");
        View result = page(a, CallbackResultFragment.class);
        stub.api.account.getAsJsonObject("support").getAsJsonObject("callbacks").getAsJsonObject("1").addProperty("cancelled", true);
        click(result, R.id.cancelButton);
        dialog("Не удалось отменить звонок");
    }
}
