// Stand-in for the push-messaging client's message (shortened name a_2) and its notification
// part a_3, which only a message with a notification body has.
package com.google.firebase.messaging;

import android.os.Bundle;

public class a_2 {
    private final Bundle extras;

    a_2(Bundle extras) {
        this.extras = extras;
    }

    /** Sender. */
    public String a() {
        return extras.getString("from");
    }

    /** Notification part; null for a message with only a data payload. */
    public a_3 b() {
        if (!extras.containsKey("gcm.notification.body")) return null;
        return new a_3(extras.getString("gcm.notification.body"));
    }

    public static class a_3 {
        private final String body;

        a_3(String body) {
            this.body = body;
        }

        /** Body. */
        public String a() {
            return body;
        }
    }
}
