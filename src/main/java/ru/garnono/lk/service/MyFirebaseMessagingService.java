/*
 * Handles incoming Firebase messages that carry a notification payload. It shows the body as a
 * system notification that opens MainActivity, then stores the body with a timestamp as a new
 * record in the lk.pushes.realm Realm. Messages with only a data payload are neither shown nor
 * stored. The notification is shown before the record is written, so an error in the Realm step
 * does not stop it from appearing.
 */
package ru.garnono.lk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Date;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.MainActivity;
import ru.garnono.lk.dto.RealmRecord;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    Realm realm;

    private void showNotification(String message) {

        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed so that it
        // ends up on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isReceivedPUSH", true);
        i.putExtra("pushMsg", message);
        // An untapped earlier intent takes this message's extras instead of keeping its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push_icon)
                .setContentTitle("Провайдер.example")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("Firebase", "Message body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());

            Log.d("Firebase", "Message data: " + remoteMessage.getData());
            // Opens a dedicated, named Realm file rather than the default configuration; each
            // message gets its own instance, which the finally block closes.
            realm = Realm.getInstance(new RealmConfiguration.Builder().name("lk.pushes.realm").schemaVersion(0).build());
            try {
                realm.beginTransaction();
                // The next id is the current maximum plus one, read inside the write transaction.
                // An empty table gives null and starts at 1; with ids 1 to 4 stored, the new
                // record gets 5.
                Number currentIdNum = realm.where(RealmRecord.class).max("id");
                int nextId;
                if (currentIdNum == null) {
                    nextId = 1;
                } else {
                    nextId = currentIdNum.intValue() + 1;
                }
                // createObject sets nextId as the primary key; the timestamp text goes through
                // assignToken and the message body through assignNote.
                RealmRecord realmRecord = realm.createObject(RealmRecord.class, nextId);
                realmRecord.assignToken(new Date().toString());
                realmRecord.assignNote(remoteMessage.getNotification().getBody());
                realm.commitTransaction();
            } finally {
                realm.close();
            }
        }
    }
}
