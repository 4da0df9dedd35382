package ru.garnono.lk.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import b.w;

import com.google.android.gms.b.i;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.k;

import java.util.UUID;

public class App extends Application {

    private static i tracker;
    private static com.google.android.gms.b.e analytics;

    public static i getTracker() {
        return tracker;
    }

    private static String uniqueId = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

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
    public static w createHttpClient() {
        w.a_2 builder = new w.a_2();
        return builder.a();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ApiUrls.pushToken = FirebaseInstanceId.a().e();
        ApiUrls.deviceId  = getUniqueId(this);

        analytics = com.google.android.gms.b.e.a((Context) this);
        tracker = analytics.a("UA-00000000-0");
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);

        k.a(this);

    }

}
