// Stand-in for the push-messaging client's instance id (a push server is not rebuilt): the token
// is one this device makes for itself, a random id for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    /** The instance. */
    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** This device's token. */
    public String d() {
        return token;
    }
}
