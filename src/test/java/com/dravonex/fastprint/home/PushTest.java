/*
 * Checks the app's push messaging service under Robolectric. The manifest must declare exactly one
 * handler for the messaging event. A data message must be posted as a notification on the "News"
 * channel, and tapping it must name an activity of the app. A new token must reach the backend
 * account signed in through the inherited signIn helper.
 */
package com.dravonex.fastprint.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dravonex.fastprint.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Account;
import backend.HomeRoutes;

/** J34: push messages become notifications; a new push token is registered with the stand-in. */
public class PushTest extends HomeScreens {

    /**
     * The manifest is checked first, so calling the service directly below tests the same class
     * the platform would deliver messages to.
     */
    @Test
    public void aDataMessageShowsANotificationOnTheNewsChannel() {
        // Only one declared service receives the messages.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT")
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
        // Setting the app's own package on the intent limits the match to this app's declared
        // services, so a second declared handler would make the count 2.
        assertEquals(1, receivers.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), receivers.get(0).serviceInfo.name);

        // setupService creates and starts the service under Robolectric, so the message can be
        // handed to it by a plain method call.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only data fields and no notification payload, so the service itself
        // must build the title and text asserted below.
        service.onMessageReceived(new RemoteMessage.Builder("fastprint@fcm.googleapis.com")
                .addData("title", "Your document is printed")
                .addData("body", "Collect it at Siam Square.")
                .build());

        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist, because on API 26 and later a notification is tied to the
        // channel id it is posted on.
        assertNotNull(notifications.getNotificationChannel("News"));
        // The shadow returns null for an id nothing was posted under, so a service that posts
        // under any id other than 1542 fails on the next line.
        Notification shown = shadowOf(notifications).getNotification(1542);
        assertEquals("News", shown.getChannelId());
        assertEquals("Your document is printed", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Collect it at Siam Square.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheStandIn() throws Exception {
        // signIn leaves a signed-in account, which gives the new token a user to be tied to.
        Account account = signIn();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-of-the-device");
        // The token is checked through await rather than asserted at once, since its registration
        // with the backend need not finish inside onNewToken.
        await(() -> "token-of-the-device".equals(HomeRoutes.deviceToken(account)));
    }

    @Test
    public void tappingTheNotificationOpensTheApp() {
        // A message with only a title and no body is still expected to post a notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("fastprint@fcm.googleapis.com").addData("title", "Printed").build());
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a PendingIntent, and its shadow gives back the Intent it was built
        // from so that the target can be inspected.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1542).contentIntent).getSavedIntent();
        // The intent carries no action to match, so it opens an activity only by naming it.
        assertNotNull(tap.getComponent());
        // A non-null result shows that the named component is an activity declared by this app.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0));
    }
}
