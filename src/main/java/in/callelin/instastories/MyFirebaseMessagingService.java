/*
 * Logs each incoming message and, unless message.b() is null, posts the text from message.b().a()
 * as a system notification that opens kakarot when tapped.
 */
package in.callelin.instastories;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(com.google.firebase.messaging.a_2 message) {

        Log.d("MyFirebaseMsgService","From: " + message.a());
        // A message with only a data payload has no notification part to show.
        if (message.b() == null) return;
        Log.d("MyFirebaseMsgService","Notification Message Body: " + message.b().a());

        showNotification(message.b().a());
    }
    private void showNotification(String messagebody){

        Intent intent = new Intent(this, kakarot.class);
        //clear activities above kakarot on the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the pending intent usable for a single launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel removes the notification once it is tapped, and the default notification
        // sound plays when it is posted.
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Insta Stories Saver")
                .setContentText(messagebody)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 means each new message replaces the previous notification instead of adding
        // another one.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
