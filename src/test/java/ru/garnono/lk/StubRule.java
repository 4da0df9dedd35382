/*
 * The rule's before and after hooks bring ApiStub up and down around each test. The default
 * constructor also signs in by storing a token and the first account in the default prefs. The
 * static helpers give every test class one way to wait on asynchronous replies: await spins the
 * main looper until a condition holds or ten seconds pass. page and awaitDialog build on await to
 * find a fragment's view or a dialog by its message.
 */
package ru.garnono.lk;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import ru.garnono.lk.stub.ApiStub;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in for a test and, unless told otherwise, stores a signed-in session in the prefs. */
public class StubRule extends ExternalResource {
    /**
     * Set in before(), so it is null until the rule has started; tests reach the account JSON, the
     * handlers and the request log through it.
     */
    public ApiStub api;
    private final boolean signedIn;

    public StubRule() {
        // Signing in is the default; pass false to start with empty prefs.
        this(true);
    }

    public StubRule(boolean signedIn) {
        this.signedIn = signedIn;
    }

    @Override
    protected void before() {
        api = ApiStub.start();
        if (signedIn) {
            // Only the first entry of the accounts array is used; its account and grp go into the
            // prefs next to a freshly issued token. commit() writes synchronously, so an activity
            // started next reads them.
            JsonObject acc = api.account.getAsJsonArray("accounts").get(0).getAsJsonObject();
            prefs().edit().putString("auth_token", api.issueToken())
                    .putString("account", acc.get("account").getAsString())
                    .putString("grp", acc.get("grp").getAsString()).commit();
        }
    }

    @Override
    protected void after() {
        api.stop();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (the replies of the stand-in arrive on other threads). */
    public static void await(Callable<Boolean> condition) {
        // Each pass idles the main looper so posted callbacks run, checks the condition, then
        // sleeps 20 ms so worker threads can deliver. After 10000 ms it fails.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The view of the shown fragment of this type, once it is there. */
    public static View page(FragmentActivity a, Class<?> type) {
        // Waits until some fragment of this type has a view, then returns the view of the first
        // fragment of that type in the manager's list.
        await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) return true;
            return false;
        });
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type);
    }

    /**
     * Casting to TextView lets these helpers serve edit fields and buttons too.
     */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a shown dialog with this message. */
    public static Dialog awaitDialog(String message) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The message view is null-checked because a dialog may have no message text view.
            TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && m != null && m.getText().toString().equals(message);
        });
        return ShadowDialog.getLatestDialog();
    }
}
