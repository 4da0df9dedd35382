package ru.garnono.lk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import ru.garnono.lk.activity.DeviceActivity;
import ru.garnono.lk.dto.UserProfile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts DeviceActivity as the main menu does and drives its screens (tall, so whole lists are laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public abstract class DeviceTestBase {

    @Rule
    public StubRule stub = new StubRule();

    ActivityController<DeviceActivity> controller;

    /** DeviceActivity as MenuAdapter opens it: the profile, and isOpenTariff (code 4) or isOpenDevices (code 6). */
    Activity start(String flag) {
        UserProfile profile = new Gson().fromJson(stub.api.account.getAsJsonObject("core").get("profile"), UserProfile.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("accountDetails", profile).putExtra(flag, true);
        controller = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Unregisters the activity from the EventBus, which outlives a test. */
    @After
    public void destroy() {
        if (controller != null) controller.pause().stop().destroy();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Waits for a text on screen (replies arrive on other threads). */
    static TextView await(Activity activity, String text) {
        StubRule.await(() -> {
            settle();
            return find(activity, text) != null;
        });
        return find(activity, text);
    }

    /** Clicks the view showing the text, or the row or card around it that listens. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    com.google.gson.JsonObject service(String svcId) {
        return stub.api.account.getAsJsonObject("core").getAsJsonObject("profile").getAsJsonObject("services").getAsJsonObject(svcId);
    }

}
