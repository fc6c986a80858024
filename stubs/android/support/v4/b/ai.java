// Stand-in for the support library's NotificationCompat (shortened name ai): its builder d hands
// each call on to the framework's android.app.Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class ai {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Auto cancel. */
        public d b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Ongoing. */
        public d a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Sound. */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
