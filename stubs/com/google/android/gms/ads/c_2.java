// Stand-in for the ad network's AdRequest and its builder (ad services are not rebuilt).
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {

        /** Test device. */
        public a_2 b(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
