/*
 * Checks how the app's messaging service handles two incoming messages. One carries a notification
 * payload and must post exactly one notification on the default channel, whose tap intent opens
 * SplashActivity. The other carries only data and must post nothing more. Notifications are read
 * back through Robolectric's shadow of NotificationManager.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.ellato.wcsandroid.notification.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's messaging service, as the messaging library hands it a message (onMessageReceived). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aNotificationMessageIsShownAndOpensSplashButADataOnlyMessageIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

        // RemoteMessage reads the notification part from the gcm.n.* keys, so the Bundle is built
        // the way the library receives it.
        Bundle message = new Bundle(); // a message with a notification payload, as it arrives
        message.putString("from", "000000000000");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Weekend offers");
        message.putString("gcm.n.body", "Televisions from KD 99");
        service.onMessageReceived(new RemoteMessage(message));

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, shown.getChannelId());
        // The channel must also be registered with the manager, not only named on the
        // notification.
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("Weekend offers", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Televisions from KD 99", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be among the intent's flags; other flags may be set as
        // well.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // This message has data only and no gcm.n keys, so the count staying at 1 shows that
        // nothing was posted for it.
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("offer", "tv").build());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
