/*
 * When the Firebase instance ID token is refreshed, fetches the new token, posts it wrapped in a
 * TextWrapper on the default EventBus for subscribers, and logs it.
 */
package ru.garnono.lk.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.greenrobot.eventbus.EventBus;

import ru.garnono.lk.dto.TextWrapper;

public class FirebaseService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        EventBus.getDefault().post(new TextWrapper(refreshedToken));

        Log.d("FCM result", "Refreshed token: " + refreshedToken);

    }
}
