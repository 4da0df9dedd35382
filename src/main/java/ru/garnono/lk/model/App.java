/*
 * Sets up process-wide state when the application starts. onCreate stores the Firebase push token
 * and a persistent install ID into ApiUrls, creates the analytics tracker and initializes Realm.
 * getUniqueId and getTracker expose that state through static members, so getTracker returns null
 * until onCreate has run.
 */
package ru.garnono.lk.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.OkHttpClient;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.Realm;

import java.util.UUID;

public class App extends Application {

    private static Tracker tracker;
    private static com.google.android.gms.analytics.GoogleAnalytics analytics;

    public static Tracker getTracker() {
        return tracker;
    }

    private static String uniqueId = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Resolves the ID in three tiers: the static cache, then the preferences file, then a new
     * random UUID. A new UUID is saved with commit, which writes synchronously before returning.
     * Synchronization stops two first callers from generating different IDs.
     */
    public synchronized static String getUniqueId(Context ctx) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueId);
                editor.commit();
            }
        }
        return uniqueId;
    }

    // Relies on the platform's default certificate and hostname checks.
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ApiUrls.pushToken = FirebaseInstanceId.getInstance().getToken();
        ApiUrls.deviceId  = getUniqueId(this);

        analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Must run before any Realm instance is opened elsewhere in the process.
        Realm.init(this);

    }

}
