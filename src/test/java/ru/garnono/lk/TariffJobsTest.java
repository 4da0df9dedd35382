/*
 * Drives the tariff screen through the inherited start, find, click and await helpers, and checks
 * both what it shows and what reaches the stub API. Each test enters through openTariff. Order
 * flows end in assertOrdered, which waits for the confirming toast and expects the screen to
 * finish. Assertions read the stub's last request for a mode and the service objects in its
 * account, so one pass checks the request parameters and the account change together. Several
 * tests edit the stub data first to reach the paid, empty or failing branches.
 */
package ru.garnono.lk;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Tariffs (J34-J43): DeviceActivity in tariff mode, as the main menu's "Тариф" opens it. */
public class TariffJobsTest extends DeviceTestBase {

    /**
     * Opens the screen in isOpenTariff mode and requires the «Тарифы» heading before it taps the
     * named tariff, so a test fails here if the screen opened in another mode.
     */
    Activity openTariff(String name) {
        Activity activity = start("isOpenTariff");
        assertNotNull(find(activity, "Тарифы"));
        click(activity, name);
        return activity;
    }

    /**
     * Waits until the latest toast equals the text exactly, and only then checks that the screen
     * is finishing; an earlier toast with other text keeps the wait going.
     */
    void assertOrdered(Activity activity, String toast) {
        StubRule.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myInternetTariff() {
        Activity activity = openTariff("Домашний 100");
        // Internet prices are matched with a dot as the decimal separator, while the IPTV tests
        // expect a comma.
        assertNotNull(find(activity, "Абонентская плата - 450.00 руб. в месяц"));
        assertNotNull(find(activity, "100 Мбит/с"));
        assertNotNull(find(activity, "«Домашний 100»"));
    }

    @Test
    public void browseInternetTariffs() {
        Activity activity = openTariff("Домашний 100");
        click(activity, "Сменить тариф");
        await(activity, "Домашний 200");
        assertNotNull(find(activity, " Домашние"));
        assertNotNull(find(activity, " Дачные"));
        assertNotNull(find(activity, "Абонентская плата: 650.00 руб. в месяц"));
        assertNotNull(find(activity, "Внешняя скорость: 200 Мбит/с"));
        // The internet list request must name the utm billing, the tree list format and the
        // connection's svc_id; browseIptvTariffs expects bis and an empty list_format instead.
        assertTrue(stub.api.lastRequest("tariff_list_tomorrow").contains("billing=utm&list_format=tree&svc_id=1001"));
    }

    @Test
    public void orderInternetTariffChange() {
        Activity activity = openTariff("Домашний 100");
        click(activity, "Сменить тариф");
        click(await(activity, "Домашний 200"), "Домашний 200");
        assertNotNull(find(activity, "Будет доступен 16.05.2024"));
        assertNotNull(find(activity, "650.00 руб. в месяц"));
        click(activity, "Перейти на этот тариф");
        assertOrdered(activity, "Заявка на смену тарифа принята");
        // The switch date shown as day.month.year on the detail page is sent as year-month-day in
        // date_from, together with the chosen tariff_id and the current svc_id.
        assertTrue(stub.api.lastRequest("mode=tariff_change&").contains("date_from=2024-05-16&tariff_id=512&svc_id=1001"));
        // The stub records the order on the service itself: next_tariff names the new tariff, and
        // tariff_to is set to the start of the switch day, so the current tariff ends when the
        // next one begins.
        assertEquals("Домашний 200", service("1001").getAsJsonObject("next_tariff").get("name").getAsString());
        assertEquals("2024-05-16 00:00:00", service("1001").get("tariff_to").getAsString());
    }

    @Test
    public void myIptvTariff() {
        Activity activity = openTariff("Базовый");
        assertNotNull(find(activity, "Абонентская плата - 250,00 руб. в месяц"));
        assertNotNull(find(activity, "Количество каналов - 120"));
        assertNotNull(find(activity, "Мультирум - Доступен"));
        assertNotNull(find(activity, "Кино"));
        assertNotNull(find(activity, "Отключить пакеты"));
    }

    @Test
    public void browseIptvTariffs() {
        Activity activity = openTariff("Базовый");
        click(activity, "Сменить тариф");
        await(activity, "Максимальный");
        assertNotNull(find(activity, "Абонентская плата: 490,50 руб. в месяц"));
        assertTrue(stub.api.lastRequest("tariff_list_tomorrow").contains("billing=bis&list_format=&svc_id=1004"));
    }

    @Test
    public void iptvTariffsStayWhenTheScreenResumes() {
        Activity activity = openTariff("Базовый");
        click(activity, "Сменить тариф");
        await(activity, "Максимальный");
        // Pausing and resuming, then forcing a new layout of the recycler view and settling, would
        // reveal a list that was emptied on resume, because the tariff has to be found again
        // afterwards.
        controller.pause().resume();
        activity.findViewById(R.id.recyclerview).requestLayout();
        settle();
        assertNotNull(find(activity, "Максимальный"));
    }

    @Test
    public void orderIptvTariffChange() {
        Activity activity = openTariff("Базовый");
        click(activity, "Сменить тариф");
        click(await(activity, "Расширенный"), "Расширенный");
        assertNotNull(find(activity, "Будет доступен 01.06.2024"));
        assertNotNull(find(activity, "180"));
        click(activity, "Перейти на этот тариф");
        assertOrdered(activity, "Заявка на смену тарифа принята");
        assertEquals("702", service("1004").getAsJsonObject("next_tariff").get("id").getAsString());
    }

    @Test
    public void browseExtraPackages() {
        Activity activity = openTariff("Базовый");
        click(activity, "Дополнительные пакеты");
        await(activity, "Футбол");
        assertNotNull(find(activity, "Абонентская плата: 79,00 руб. в месяц"));
        assertTrue(stub.api.lastRequest("iptv_get_extra_tariffs").contains("parent_svc_id=1004"));
    }

    @Test
    public void addExtraPackage() {
        Activity activity = openTariff("Базовый");
        click(activity, "Дополнительные пакеты");
        click(await(activity, "Футбол"), "Футбол");
        assertNotNull(find(activity, "Абонентская плата - 199,00 руб. в месяц"));
        click(activity, "Подключить пакет");
        assertOrdered(activity, "Пакет подключен");
        assertTrue(stub.api.lastRequest("iptv_add_extra").contains("parent_svc_id=1004&tariff_id=803"));
        // After the add, the stub account holds a new service under key x803 whose tariff is the
        // added package.
        assertEquals("Футбол", service("x803").getAsJsonObject("tariff").get("name").getAsString());
    }

    /** Opens the extras sheet from my IPTV tariff and switches the package off; returns the sheet. */
    View switchOff(Activity activity, String name) {
        click(activity, "Отключить пакеты");
        // The extras sheet is a dialog, so its views are in the latest dialog's decor view, not in
        // the activity window; the switch is looked up in the row that holds the package name.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) find(sheet, name).getParent()).findViewById(R.id.switch1).performClick();
        return sheet;
    }

    @Test
    public void switchOffExtraPackage() {
        Activity activity = openTariff("Базовый");
        click(switchOff(activity, "Кино"), "Сохранить");
        assertOrdered(activity, "Пакеты будут отключены");
        // Saving sends the switched-off ids as svc_id_list with the bis billing, and the stub then
        // drops service 1005 from the profile services.
        assertTrue(stub.api.lastRequest("iptv_close_extra").contains("billing=bis&svc_id_list=1005"));
        assertFalse(stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").getAsJsonObject("services").has("1005"));
    }

    @Test
    public void paidPackageIsSwitchedOffAfterConfirmation() {
        // Setting paid_to before the screen opens makes the switch-off ask for confirmation; the
        // dialog shows the paid time to the minute.
        service("1005").addProperty("paid_to", "2024-05-31 23:59:59");
        Activity activity = openTariff("Базовый");
        View sheet = switchOff(activity, "Кино");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "оплачен до 31.05.2024 23:59"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the confirmation close before Save is tapped on the sheet that switchOff
        // returned.
        settle();
        click(sheet, "Сохранить");
        assertOrdered(activity, "Пакеты будут отключены");
        // A paid package is not removed: service 1005 stays in the stub, and its date_end is set
        // to the paid_to value.
        assertEquals("2024-05-31 23:59:59", service("1005").get("date_end").getAsString());
    }

    @Test
    public void holidayAndKidsFilter() {
        Activity activity = openTariff("Домашний 100");
        click(activity, "Активировать");
        await(activity, "Активировано");
        assertTrue(stub.api.lastRequest("holiday_activate").contains("parent_svc_id=1001&speedup_tariff_id=501"));
        assertTrue(service("1001").get("frozen").getAsBoolean());
        click(activity, "Детский фильтр");
        // The kids filter confirms only with a toast, and this flow is not expected to finish the
        // screen.
        StubRule.await(() -> "Детский фильтр включен".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stub.api.lastRequest("traffic_filter_on").contains("parent_svc_id=1001"));
        assertTrue(service("1001").get("traffic_filter").getAsBoolean());
    }

    @Test
    public void noTariffsToChangeTo() {
        Activity activity = openTariff("Дачный 50");
        click(activity, "Сменить тариф");
        await(activity, "Переход с текущего тарифа недоступен");
    }

    @Test
    public void failedRequestsAreShown() {
        // With no handler for tariff_list_tomorrow, the list request fails and the network error
        // text has to appear.
        stub.api.handlers.remove("tariff_list_tomorrow");
        Activity activity = openTariff("Базовый");
        click(activity, "Сменить тариф");
        await(activity, "Произошла сетевая ошибка");
        activity.onBackPressed();
        settle();
        click(activity, "Дополнительные пакеты");
        click(await(activity, "Футбол"), "Футбол");
        // Removing the stub's extras entry for 1004 after the package page is open makes the add
        // request fail; the screen must show the failure toast and stay open.
        stub.api.account.getAsJsonObject("devices").getAsJsonObject("extras").remove("1004");
        click(activity, "Подключить пакет");
        StubRule.await(() -> "Не удалось выполнить операцию".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
