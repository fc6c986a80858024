// Stand-in for the ad network's InterstitialAd (ad services are not rebuilt): a load never
// brings an ad, so a() answers false and b() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    public g(Context context) {
    }

    /** Ad unit id. */
    public void a(String adUnitId) {
    }

    /** Listener. */
    public void a(a_2 listener) {
    }

    /** Load. */
    public void a(c_2 request) {
    }

    /** Loaded? */
    public boolean a() {
        return false;
    }

    /** Show. */
    public void b() {
    }
}
