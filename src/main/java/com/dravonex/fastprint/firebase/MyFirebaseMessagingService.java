/*
 * Turns each incoming push message into a system notification on the "News" channel. The title and
 * body come from the message's notification part when present, and otherwise from the "title" and
 * "body" keys of its data map. Tapping the notification opens SplashScreenActivity with the
 * message payload as extras. Token registration is inherited from the parent service, so this one
 * service handles both jobs.
 */
package com.dravonex.fastprint.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.guest.SplashScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

// Extends the token service so that the one service receiving MESSAGING_EVENT also registers new tokens.
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data message has no notification part; its title and body come in its data.
        String title = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
        String body = notification != null ? notification.getBody() : remoteMessage.getData().get("body");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap opens the app's start screen, with the message payload as the intent's extras.
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class).putExtras(remoteMessage.toIntent());
        PendingIntent contentIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there. Older versions use FLAG_UPDATE_CURRENT, so the pending intent that shares request
        // code 0 takes the newest message's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // When the notification service is unavailable, the message is dropped without any
        // notification.
        if (notificationManager != null) {
            // The channel id "News" must match the id of the channel created below on Android O
            // and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "News")
                    .setContentIntent(contentIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            // Channels exist only from Android O on; creating a channel whose id already exists
            // does not add a second one, so this can run before every notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(NotificationChannelFactory.create("News", "Used for updated news.", NotificationManager.IMPORTANCE_DEFAULT));
            // Because the id is always 1542, each new message replaces the previous notification
            // instead of stacking beside it.
            notificationManager.notify(1542, builder.build());
        }
    }
}
