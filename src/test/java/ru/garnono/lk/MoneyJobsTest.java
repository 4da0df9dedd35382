/*
 * Robolectric tests of the money screens: top-up by bank card and by payment card, promised
 * payment, transfer to another account, statistics, and the lists of top-ups and write-offs. Each
 * test starts an activity with the profile read from the stub API, then drives its views with the
 * StubRule helpers. Checks cover dialogs, started intents, the requests the stub recorded, and the
 * stub account state after each call. Some tests register this class on EventBus to catch the
 * reload event, and it is unregistered after every test.
 */
package ru.garnono.lk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.List;

import ru.garnono.lk.activity.PaymentActivity;
import ru.garnono.lk.activity.ShareActivity;
import ru.garnono.lk.activity.ShareDetailsActivity;
import ru.garnono.lk.activity.StatActivity;
import ru.garnono.lk.activity.StatPaymentsActivity;
import ru.garnono.lk.activity.TrustActivity;
import ru.garnono.lk.activity.NewWalletActivity;
import ru.garnono.lk.activity.WriteOffActivity;
import ru.garnono.lk.dto.TrustStatus;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.payment.AccountPaymentFragment;
import ru.garnono.lk.payment.CardPaymentFragment;
import ru.garnono.lk.stub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garnono.lk.StubRule.await;
import static ru.garnono.lk.StubRule.awaitDialog;
import static ru.garnono.lk.StubRule.page;
import static ru.garnono.lk.StubRule.text;
import static ru.garnono.lk.StubRule.type;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * Gives each test a fresh stub.api, whose handlers map, account JSON and recorded requests the
     * tests read and change.
     */
    @Rule public StubRule stub = new StubRule();
    /**
     * Set only in tests that register on EventBus; it stays false otherwise.
     */
    boolean reloaded;

    @Subscribe
    public void onReload(BoolHolder h) {
        reloaded = h.enabled;
    }

    @After
    public void unregister() {
        // Only some tests register, so the check prevents unregistering an object that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    <T> T fetch(String mode, Class<T> type) {
        // Calls the stub handler for the mode directly, with empty parameters and no network call.
        // The result therefore reflects the stub state as earlier requests left it.
        return new Gson().fromJson(stub.api.handlers.get(mode).handle(stub.api, new HashMap<>()), type);
    }

    JsonObject core(String key) {
        return stub.api.account.getAsJsonObject("core").getAsJsonObject(key);
    }

    String cash() {
        // Read again on each call, so a value taken before an action and one taken after it show
        // the handler's change.
        return fetch("get_abonent_all", UserProfile.class).getCash();
    }

    /** Starts the screen as MenuAdapter and StatAdapter do: the profile under "accountDetails", plus extras. */
    <T extends Activity> T start(Class<T> type, Serializable... extras) {
        // The profile always goes under "accountDetails"; the remaining extras follow as key and
        // value pairs.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("accountDetails", fetch("get_abonent_all", UserProfile.class));
        // Extras are read two at a time. An odd count throws ArrayIndexOutOfBoundsException, and a
        // key that is not a String throws ClassCastException. For example,
        // start(TrustActivity.class, "trustDetails", trust) adds exactly one extra.
        for (int k = 0; k < extras.length; k += 2) i.putExtra((String) extras[k], extras[k + 1]);
        return start(type, i);
    }

    <T extends Activity> T start(Class<T> type, Intent i) {
        // setup takes the activity through create, start and resume before the test uses it.
        T a = Robolectric.buildActivity(type, i).setup().get();
        await(() -> true);
        return a;
    }

    static void ok(String message) {
        ((AlertDialog) awaitDialog(message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    static Intent next(Class<?> type) {
        // peek leaves the queued intent in place while the test waits; get then removes it, so the
        // next call sees the following start.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static String thisMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; March gives month=3.
        return "year=" + c.get(Calendar.YEAR) + "&month=" + (c.get(Calendar.MONTH) + 1);
    }

    @Test
    public void bankCardCreatesOrderAndOpensPayment() {
        // page returns the view of the given fragment within the activity.
        View p = page(start(NewWalletActivity.class), AccountPaymentFragment.class);
        assertEquals("100234", text(p, R.id.eAcc_numb));
        assertEquals("200", text(p, R.id.eSumm));
        p.findViewById(R.id.button).performClick();
        Intent i = next(PaymentActivity.class);
        assertEquals("100234", i.getStringExtra("account"));
        assertEquals("200", i.getStringExtra("pay_summ"));
        assertTrue(i.getStringExtra("order_url").startsWith(ApiUrls.payUrl));
        assertNotNull(i.getStringExtra("order_id"));
        // The create request must end with the account as order_id and the amount.
        assertTrue(stub.api.lastRequest("pay/api/create").endsWith("&order_id=100234&amount=200"));
    }

    @Test
    public void bankCardNeedsBothFieldsAndAKnownAccount() {
        View p = page(start(NewWalletActivity.class), AccountPaymentFragment.class);
        // Clearing the amount leaves one field empty, so no request is sent.
        type(p, R.id.eSumm, "");
        p.findViewById(R.id.button).performClick();
        ok("Не все поля заполнены");
        type(p, R.id.eSumm, "500");
        // 999 is an account the stub does not know, so creating the order fails.
        type(p, R.id.eAcc_numb, "999");
        p.findViewById(R.id.button).performClick();
        ok("Возникла ошибка при создании платежа");
    }

    @Test
    public void paymentCardTopsUpAndReloadsTheMainScreen() {
        EventBus.getDefault().register(this);
        String before = cash();
        NewWalletActivity a = start(NewWalletActivity.class);
        View p = page(a, CardPaymentFragment.class);
        // In this fragment the eSumm field holds the card password, as the request below shows.
        type(p, R.id.eAcc_numb, "1111222233334444");
        type(p, R.id.eSumm, "4321");
        p.findViewById(R.id.button).performClick();
        ok("Счёт успешно пополнен");
        assertTrue(reloaded);
        assertTrue(a.isFinishing());
        // The request recorded for card_code ends with the card number and the password typed
        // above.
        assertTrue(stub.api.lastRequest("mode=card_code").endsWith(" code=1111222233334444&password=4321"));
        // The stub credits 300 for this card, whatever was typed. A balance of 100 before
        // therefore becomes 400.
        assertEquals(Double.parseDouble(before) + 300, Double.parseDouble(cash()), 0.001);
    }

    @Test
    public void paymentCardErrorsAreTold() {
        View p = page(start(NewWalletActivity.class), CardPaymentFragment.class);
        p.findViewById(R.id.button).performClick();
        ok("Заполнены не все поля");
        type(p, R.id.eAcc_numb, "1111222233334444");
        // A password that the stub's card_code handler rejects.
        type(p, R.id.eSumm, "0000");
        p.findViewById(R.id.button).performClick();
        ok("Указан неверный номер карты или пароль");
        // Each row pairs the error the server returns with the dialog text expected. A null error
        // falls back to the generic message.
        String[][] errors = {
                {"wrong abonent type", "Оплата не может произойти по данному договору"},
                {"no code specified", "Не указан номер карты"},
                {"no password specified", "Не указан пароль"},
                {"unknown card type", "Неизвестный тип карты. Пожалуйста, обратитесь в техническую поддержку 00-00-00"},
                {"blocked", "Во время оплаты произошла ошибка. Пожалуйста, обратитесь в техническую поддержку 00-00-00"},
                {null, "Произошла ошибка. Попробуйте еще раз"}};
        for (String[] e : errors) {
            // Replaces the handler before each click, so every attempt gets done=0 with that row's
            // error.
            stub.api.handlers.put("card_code", (s, q) -> ApiStub.obj("done", 0, "error", e[0]));
            p.findViewById(R.id.button).performClick();
            ok(e[1]);
        }
    }

    @Test
    public void paymentRepliesAfterTheScreenIsLeftAreDropped() throws Exception {
        // The latch blocks both payment handlers until the activity has been destroyed.
        CountDownLatch left = new CountDownLatch(1);
        for (String mode : new String[]{"create", "card_code"}) {
            // The original handler is kept, so the wrapper can answer normally once released.
            ApiStub.Handler h = stub.api.handlers.get(mode);
            stub.api.handlers.put(mode, (s, q) -> {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    // Rethrown unchecked, as the handler lambda gives no place for the checked
                    // exception.
                    throw new RuntimeException(e);
                }
                return h.handle(s, q);
            });
        }
        ActivityController<NewWalletActivity> c = Robolectric.buildActivity(NewWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewWalletActivity.class)
                        .putExtra("accountDetails", fetch("get_abonent_all", UserProfile.class))).setup();
        // Starts the create request, which now blocks inside the stub.
        page(c.get(), AccountPaymentFragment.class).findViewById(R.id.button).performClick();
        View card = page(c.get(), CardPaymentFragment.class);
        type(card, R.id.eAcc_numb, "1111222233334444");
        type(card, R.id.eSumm, "0000");
        card.findViewById(R.id.button).performClick();
        // Destroys the screen while both requests are still waiting.
        c.pause().stop().destroy();
        // Releases both handlers after the destroy, so their replies arrive late.
        left.countDown();
        // Polls the main looper 50 times at 20 ms, about one second, so that any late reply is
        // processed.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A reply handled after the destroy would have queued PaymentActivity; nothing may be
        // queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void promisedPaymentForThePickedDays() throws Exception {
        EventBus.getDefault().register(this);
        TrustStatus trust = fetch("credit_info", TrustStatus.class);
        TrustActivity a = start(TrustActivity.class, "trustDetails", trust);
        // The count before picking a date comes from the stub's credit info.
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.trust_count));
        a.findViewById(R.id.current_date_text).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // The profile's current_date is the picker's minimum date.
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(core("profile").get("current_date").getAsString()));
        assertEquals(c.getTimeInMillis(), d.getDatePicker().getMinDate());
        Calendar opened = (Calendar) c.clone();
        opened.add(Calendar.DATE, 2);
        // The picker opens two days after the current date. Only the day of the month is compared.
        assertEquals(opened.get(Calendar.DAY_OF_MONTH), d.getDatePicker().getDayOfMonth());
        // With a maximum period of N days, the last date allowed is N - 1 days after the current
        // date; for N = 5 that is 4 days.
        c.add(Calendar.DATE, trust.getMaxTrustPeriod() - 1);
        assertEquals(c.getTimeInMillis(), d.getDatePicker().getMaxDate());
        // From current + (N - 1), adding 2 - N lands on current + 1. For N = 5 that is +4 then -3,
        // which makes a two-day period.
        c.add(Calendar.DATE, 2 - trust.getMaxTrustPeriod());
        // The picked date changes the count from 3 to 2 days.
        d.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.trust_count));

        CheckBox agree = a.findViewById(R.id.m_checkbox);
        // Unticking the agreement disables the button; the second click ticks it again.
        agree.performClick();
        assertFalse(a.findViewById(R.id.trust_button).isEnabled());
        agree.performClick();
        a.findViewById(R.id.trust_button).performClick();
        ok("Услуга активируется в течение 5 минут");
        // The request sends the picked number of days.
        assertTrue(stub.api.lastRequest("mode=credit").contains("days=2"));
        assertTrue(reloaded && a.isFinishing());
        // After use, the stub reports the reason "used".
        assertEquals("used", fetch("credit_info", TrustStatus.class).getReason());
    }

    @Test
    public void promisedPaymentShowsTheServersRefusal() {
        TrustActivity a = start(TrustActivity.class, "trustDetails", fetch("credit_info", TrustStatus.class));
        // Changed after the activity received its copy, so the refusal comes only from the stub's
        // answer to the credit request.
        core("credit_info").addProperty("enable", 0);
        a.findViewById(R.id.trust_button).performClick();
        ok("Обещанный платёж уже подключён");
        assertFalse(a.isFinishing());
    }

    @Test
    public void promisedPaymentLeftBeforeTheAnswerShowsNoDialog() {
        TrustActivity a = start(TrustActivity.class, "trustDetails", fetch("credit_info", TrustStatus.class));
        a.findViewById(R.id.trust_button).performClick();
        // Leaving before the reply arrives; once the progress bar hides, no dialog may have been
        // shown.
        a.onBackPressed();
        await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareSendsTheAmountAndClosesBothScreens() {
        String before = cash();
        ShareActivity s = start(ShareActivity.class);
        type(s.getWindow().getDecorView(), R.id.eAcc_numb, "100777");
        type(s.getWindow().getDecorView(), R.id.eSumm, "100");
        s.findViewById(R.id.button).performClick();
        // The intent that ShareActivity queued is started, so the details screen receives the same
        // extras.
        ShareDetailsActivity d = start(ShareDetailsActivity.class, next(ShareDetailsActivity.class));
        assertEquals("100777", text(d.getWindow().getDecorView(), R.id.tAcc));
        assertEquals("100 руб.", text(d.getWindow().getDecorView(), R.id.tAmount));
        // Confirming stays disabled until the agreement checkbox is ticked.
        assertFalse(d.findViewById(R.id.button).isEnabled());
        d.findViewById(R.id.m_checkbox).performClick();
        d.findViewById(R.id.button).performClick();
        ok("Операция успешно выполнена");
        assertTrue(d.isFinishing() && s.isFinishing());
        // no_repeat carries the balance as it was before the transfer.
        assertTrue(stub.api.lastRequest("mode=share").contains("target=100777&summ=100&no_repeat=" + before));
        assertEquals(Double.parseDouble(before) - 100, Double.parseDouble(cash()), 0.001);
    }

    @Test
    public void shareChecksFieldsBalanceAndRecipient() {
        ShareActivity s = start(ShareActivity.class);
        View v = s.getWindow().getDecorView();
        s.findViewById(R.id.button).performClick();
        ok("Не все поля заполнены");
        type(v, R.id.eAcc_numb, "555");
        // One more than the balance, which is refused locally as insufficient funds.
        type(v, R.id.eSumm, String.valueOf(Double.parseDouble(cash()) + 1));
        s.findViewById(R.id.button).performClick();
        ok("Недостаточно средств");
        type(v, R.id.eSumm, "1");
        s.findViewById(R.id.button).performClick();
        // The unknown recipient 555 passes the first screen and is refused only after
        // confirmation.
        ShareDetailsActivity d = start(ShareDetailsActivity.class, next(ShareDetailsActivity.class));
        d.findViewById(R.id.m_checkbox).performClick();
        d.findViewById(R.id.button).performClick();
        ok("Договор 555 не найден");
        assertFalse(d.isFinishing());
    }

    @Test
    public void shareRejectsAnAmountThatIsNotANumber() {
        ShareActivity s = start(ShareActivity.class);
        type(s.getWindow().getDecorView(), R.id.eAcc_numb, "100777");
        // A comma decimal is not accepted as a number.
        type(s.getWindow().getDecorView(), R.id.eSumm, "1,5");
        s.findViewById(R.id.button).performClick();
        ok("Неверно указана сумма");
    }

    RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Waits until the list is visible and has at least one laid-out row.
        await(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() > 0);
        return rv;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void statisticsShowChargesBalanceFeesAndOpenTheLists() {
        StatActivity a = start(StatActivity.class);
        RecyclerView rv = list(a);
        View v = a.getWindow().getDecorView();
        assertEquals("850 руб.", text(v, R.id.amount));
        assertEquals("450 руб.", text(v, R.id.amount_third));
        // The balance is expected in DecimalFormat's default pattern for the default locale.
        assertEquals(new java.text.DecimalFormat().format(Double.valueOf(cash())) + " руб.", text(v, R.id.amount_second));
        Calendar c = Calendar.getInstance();
        String month = a.getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)];
        assertEquals("Расходы за " + month + " " + c.get(Calendar.YEAR), text(v, R.id.charges_title));
        // Only the last month's charges are requested.
        assertTrue(stub.api.lastRequest("mode=total_charges").contains("months=1"));
        assertEquals("Пополнение счёта", text(rv.getChildAt(2), R.id.stat_text));
        rv.getChildAt(2).performClick();
        assertNotNull(next(StatPaymentsActivity.class).getSerializableExtra("accountDetails"));
        assertEquals("Списания", text(rv.getChildAt(3), R.id.stat_text));
        rv.getChildAt(3).performClick();
        assertNotNull(next(WriteOffActivity.class).getSerializableExtra("accountDetails"));
    }

    @Test
    public void statisticsChartStaysTheSameWhenBoundAgain() {
        StatActivity a = start(StatActivity.class);
        RecyclerView rv = list(a);
        rv.getAdapter().notifyDataSetChanged();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(new java.text.DecimalFormat().format(Double.valueOf(cash())) + " руб.", text(rv, R.id.amount_second));
        // Rebinding must not add slices; the private slices list is read by reflection and must
        // still hold 3.
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(rv.findViewById(R.id.piechart), "slices")).size());
    }

    @Test
    public void statisticsShowADebt() {
        // A negative balance in the profile must be shown as a debt on both labels.
        core("profile").addProperty("cash", "-120.5");
        View v = list(start(StatActivity.class)).getRootView();
        assertEquals("Задолженность", text(v, R.id.stat_text_second));
        assertEquals("Задолженность", text(v, R.id.pie_text));
        assertEquals("-120.5 руб.", text(v, R.id.pie_summ));
    }

    @Test
    public void statisticsToldWhenTheChargesFail() {
        // Any call to total_charges fails, which stands for a dropped connection.
        stub.api.handlers.put("total_charges", (s, q) -> { throw new IllegalStateException("connection dropped"); });
        StatActivity a = start(StatActivity.class);
        await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Возникла сетевая ошибка. Проверьте интернет соединение", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topUpsOfThisMonthWithoutRefunds() {
        RecyclerView rv = list(start(StatPaymentsActivity.class));
        assertTrue(stub.api.lastRequest("mode=payments_month").contains(thisMonth()));
        assertEquals(2, rv.getChildCount());
        // The amount uses digit grouping, so 1000 is shown as "1,000".
        assertEquals("1,000 руб.", text(rv.getChildAt(0), R.id.pay_amount));
        assertEquals("Оплата банковской картой", text(rv.getChildAt(0), R.id.pay_text));
        // The expected date uses the current month and year with a fixed day and time.
        assertEquals(new SimpleDateFormat("02.MM.yyyy 10:15:00").format(new java.util.Date()), text(rv.getChildAt(0), R.id.pay_date));
        assertEquals("250.5 руб.", text(rv.getChildAt(1), R.id.pay_amount));
    }

    @Test
    public void noTopUpsShowsTheEmptyText() {
        // An empty payments array must show the empty text and hide the list.
        stub.api.account.getAsJsonObject("money").add("payments", new JsonArray());
        StatPaymentsActivity a = start(StatPaymentsActivity.class);
        await(() -> a.findViewById(R.id.tEmptyText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void writeOffsOfThisMonth() {
        RecyclerView rv = list(start(WriteOffActivity.class));
        assertTrue(stub.api.lastRequest("mode=writeoffs_month").contains(thisMonth()));
        // The stub's write-offs for the month fill exactly two rows.
        assertEquals(2, rv.getChildCount());
        assertEquals("Абонентская плата за интернет", text(rv.getChildAt(0), R.id.event_text));
        assertEquals("600 руб.", text(rv.getChildAt(0), R.id.pay_amount));
    }
}
