/*
 * Exercises the additional-services, turbo and turbo-day screens under Robolectric against the
 * fake API of StubRule. open starts each screen the way the menu does, with the stub profile
 * parsed into UserProfile, so the screen's starting data matches what the stub answers. find,
 * await and button locate views by visible text prefix, and dialog and message read the latest
 * AlertDialog. Tests click through a flow and then check the stub's last request and the profile
 * services it edits. Failure cases remove a service from the stub between loading and acting.
 */
package ru.garnono.lk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.garnono.lk.R;
import ru.garnono.lk.StubRule;
import ru.garnono.lk.dto.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own StubRule and its
     * account data.
     */
    @Rule
    public StubRule stub = new StubRule();

    /** Starts the screen as MenuAdapter.openActivity does: the profile under "accountDetails". */
    private <T extends Activity> T open(Class<T> screen) {
        // The profile is parsed once at start into a new object, so later edits to the stub JSON
        // do not change the extra the screen received.
        UserProfile profile = new Gson().fromJson(stub.api.account.getAsJsonObject("core").get("profile"), UserProfile.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("accountDetails", profile);
        // setup() takes the activity through create, start and resume, so the returned screen is
        // already visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private JsonObject services() {
        // Returns the live JSON object, so removing or adding keys changes what the stub serves
        // next.
        return stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").getAsJsonObject("services");
    }

    /** The first visible view whose text starts with the given text, or null. */
    private static TextView find(View view, String text) {
        // Searches depth-first in child order, and a non-visible view cuts off its whole subtree,
        // so hidden text never matches; matching is by prefix, so a short label finds a longer
        // title.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView await(final Activity activity, final String text) {
        // Searches again after the wait, so the view returned is the one present once the
        // condition held.
        StubRule.await(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The turbo button on the row of the connection with this tariff. */
    private static Button button(Activity activity, String tariff) {
        // Relies on the tariff label and turbo_button sharing one parent row.
        return (Button) ((View) await(activity, tariff).getParent()).findViewById(R.id.turbo_button);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void myServicesListsTheServicesAndATapOpensTheDetails() {
        MyServicesActivity activity = open(MyServicesActivity.class);
        TextView row = await(activity, "Пакет каналов");
        assertEquals("Абонентская плата: 99.00 руб. в месяц",
                ((TextView) ((View) row.getParent()).findViewById(R.id.price_label)).getText().toString());
        assertNull("internet connections are not additional services", find(activity.getWindow().getDecorView(), "VPS"));

        ((View) row.getParent().getParent()).performClick();
        await(activity, "Отключить услугу");
        assertNotNull(find(activity.getWindow().getDecorView(), "Дополнительный пакет «Кино»"));
        assertNotNull(find(activity.getWindow().getDecorView(), "Подключена 01.09.2023"));
    }

    @Test
    public void disconnectingAServiceClosesItAndTheListNoLongerShowsIt() {
        MyServicesActivity activity = open(MyServicesActivity.class);
        ((View) await(activity, "Пакет каналов").getParent().getParent()).performClick();
        await(activity, "Отключить услугу").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waiting for another service row shows that the list is back before the removed row is
        // checked as absent.
        await(activity, "Видеонаблюдение");
        assertTrue(stub.api.lastRequest("mode=close_svc").contains("svc_id=1005"));
        assertNull(find(activity.getWindow().getDecorView(), "Пакет каналов"));
        assertFalse(services().has("1005"));
    }

    @Test
    public void disconnectFailureShowsAnErrorAndKeepsTheDetails() {
        MyServicesActivity activity = open(MyServicesActivity.class);
        ((View) await(activity, "Пакет каналов").getParent().getParent()).performClick();
        // Removing service 1005 from the stub after the details are open makes the close request
        // fail.
        services().remove("1005");
        await(activity, "Отключить услугу").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both checks are needed because dialog() returns whichever dialog came last, which may
        // still be the confirmation.
        StubRule.await(() -> dialog().isShowing() && message(dialog()).startsWith("Не удалось отключить"));
        assertNotNull(find(activity.getWindow().getDecorView(), "Отключить услугу"));
    }

    @Test
    public void turboDriveShowsThePriceAndActivatesOnAConnection() {
        TurboActivity activity = open(TurboActivity.class);
        // Waits for the price loaded from get_turbo_price; tapping earlier would reach the
        // no-price branch.
        StubRule.await(() -> activity.price != null);
        Button button = button(activity, "Домашний 100");
        button.performClick();
        assertTrue(message(dialog()).endsWith("Стоимость: 50.00 руб."));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StubRule.await(() -> "Активировано".contentEquals(button.getText()));
        assertFalse(button.isEnabled());
        assertTrue(stub.api.lastRequest("mode=add_turbo").contains("parent_svc_id=1001"));
        assertTrue(services().has("turbo1001"));
    }

    @Test
    public void turboDriveWithoutAPriceAsksToRetryInsteadOfActivating() {
        // With no price in the stub's turbo tariff, price stays unset, so the test waits for the
        // price request itself before tapping.
        stub.api.account.getAsJsonObject("services").getAsJsonObject("turbo_service").getAsJsonObject("tariff").remove("price");
        TurboActivity activity = open(TurboActivity.class);
        StubRule.await(() -> stub.api.lastRequest("mode=get_turbo_price") != null);
        button(activity, "Домашний 100").performClick();

        assertTrue(message(dialog()).startsWith("Стоимость услуги пока неизвестна"));
        assertNull(stub.api.lastRequest("mode=add_turbo"));
    }

    @Test
    public void refusedActivationShowsAnError() {
        TurboActivity activity = open(TurboActivity.class);
        StubRule.await(() -> activity.price != null);
        // Removing the connection after the price has loaded makes the add_turbo request fail.
        services().remove("1001");
        button(activity, "Домашний 100").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StubRule.await(() -> message(dialog()).startsWith("Не удалось активировать"));
    }

    @Test
    public void turboDayActivatesAndWhenEveryConnectionHasItSaysSo() {
        TurboDayActivity activity = open(TurboDayActivity.class);
        Button button = button(activity, "Домашний 100");
        button.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StubRule.await(() -> "Активировано".contentEquals(button.getText()));
        assertTrue(stub.api.lastRequest("mode=holiday_activate").contains("parent_svc_id=1001"));

        // After the first activation, a second connection is answered with the already-activated
        // text.
        button(activity, "Дачный 50").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(await(activity, "«Турбо День» уже активирован"));
    }
}
