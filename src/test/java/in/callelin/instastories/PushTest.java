/*
 * Checks that the app's messaging service turns only a push carrying a notification body into a
 * posted notification, and that the token service logs a debug line. The first test delivers a
 * data-only message and expects nothing posted. It then delivers a message with a body and expects
 * exactly one notification, with a fixed title, the body as its text, and a tap intent that
 * targets kakarot. The second test starts the token service and scans the log lines under its tag.
 */
package in.callelin.instastories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushMessageBecomesNotificationOpeningKakarot() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only "from" and a custom "story" extra are set, so no notification body reaches the
        // service and the next assertion expects nothing posted.
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1").putExtra("story", "1");
        // Each buildService call makes a fresh service instance; startCommand(0, 1) passes no
        // flags and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1").putExtra("gcm.notification.body", "New stories today");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification here means the data-only message added none and the push added
        // one.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Insta Stories Saver", shadowOf(notification).getContentTitle());
        assertEquals("New stories today", shadowOf(notification).getContentText());
        // getSavedIntent reads back the Intent wrapped in the notification's PendingIntent, so the
        // test can check which activity a tap would open.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(kakarot.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshLogsThatATokenExists() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService")) {
            // The |= keeps logged true once any item matches; the message must equal the whole
            // string exactly at DEBUG level.
            logged |= item.type == Log.DEBUG && item.msg.equals("Refreshed token: <redacted>");
        }
        assertTrue(logged);
    }
}
