/*
 * Robolectric tests of the connection points screen. Each test opens DeviceActivity in device mode
 * through DeviceTestBase.start, then finds and clicks views by their visible text. Checks cover
 * the rendered texts, the last request that the stub API recorded, and the stub's account JSON.
 * Some tests edit that JSON before starting the activity so that the screen renders the edited
 * data.
 */
package ru.garnono.lk;

import android.app.Activity;

import org.junit.Test;

import ru.garnono.lk.stub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Connection points (J30-J33): DeviceActivity as the main menu opens it, in device mode. */
public class DeviceJobsTest extends DeviceTestBase {
    @Test
    public void browseConnectionPointsAndOpenOne() {
        // The flag makes DeviceActivity open its list of connection points.
        Activity activity = start("isOpenDevices");
        assertNotNull(find(activity, "Мои точки"));
        assertNotNull(find(activity, "PPPoE - логин"));
        assertNotNull(find(activity, "01.06.2024 запланирована смена тарифа на «Домашний 200»"));
        // click climbs from the matching text up to the nearest clickable parent, so this opens
        // that connection point's card.
        click(activity, "Домашний 100");
        assertNotNull(find(activity, "00:1a:2b:3c:4d:5e"));
        assertNotNull(find(activity, "450.00 руб. в месяц"));
        assertNotNull(find(activity, "01.03.2022"));
    }

    @Test
    public void cancelPlannedTariffChange() {
        Activity activity = start("isOpenDevices");
        click(activity, "Дачный 50");
        assertNotNull(find(activity, "Заказан переход на новый тариф «Домашний 200», переход будет произведен 01.06.2024 в 00:00"));
        // await waits for the button, because replies arrive on other threads. The click then
        // searches only inside the returned view.
        click(await(activity, "Отменить переход"), "Отменить переход");
        // The notice disappears only once the screen has refreshed after the undo reply, so the
        // checks below run on the updated state.
        StubRule.await(() -> find(activity, "Заказан переход") == null);
        // The undo request must carry undo=1, the service's current tariff id and its svc id, in
        // that order.
        assertTrue(stub.api.lastRequest("tariff_change_undo").contains("undo=1&tariff_id=502&svc_id=1002"));
        // The stub removes next_tariff from the service when it handles the undo.
        assertFalse(service("1002").has("next_tariff"));
        assertNotNull(find(activity, "Сменить тариф"));
        assertNull(find(activity, "Отменить переход"));
    }

    @Test
    public void cancelPlannedIptvTariffChange() {
        // A planned change is added to the stub data before the start, so the IPTV point is shown
        // with a pending change.
        service("1004").add("next_tariff", ApiStub.obj("id", "702", "name", "Расширенный", "price", "400.00"));
        // tariff_to is reformatted into the day and time shown in the notice below.
        service("1004").addProperty("tariff_to", "2024-06-01 00:00:00");
        Activity activity = start("isOpenDevices");
        click(activity, "Базовый");
        assertNotNull(find(activity, "Заказан переход на новый тариф «Расширенный», переход будет произведен 01.06.2024 в 00:00"));
        click(await(activity, "Отменить переход"), "Отменить переход");
        StubRule.await(() -> find(activity, "Заказан переход") == null);
        assertTrue(stub.api.lastRequest("tariff_change_undo").contains("undo=1&tariff_id=701&svc_id=1004"));
        assertFalse(service("1004").has("next_tariff"));
    }

    @Test
    public void iptvConnectionPoint() {
        Activity activity = start("isOpenDevices");
        click(activity, "Базовый");
        assertNotNull(find(activity, "Программа:"));
        assertNotNull(find(activity, "TVIP"));
        assertNotNull(find(activity, "ул. Ленина, д. 1, кв. 5"));
    }

    @Test
    public void noPlannedChangeShowsNoCancel() {
        Activity activity = start("isOpenDevices");
        click(activity, "Домашний 100");
        // Runs pending main-looper work so that a late cancel button would have a chance to appear
        // before the null checks.
        settle();
        assertNull(find(activity, "Отменить переход"));
        assertNull(stub.api.lastRequest("tariff_change_undo"));
        // The action bar title is checked directly on the support action bar of the activity.
        assertEquals("Назад", ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
    }
}
