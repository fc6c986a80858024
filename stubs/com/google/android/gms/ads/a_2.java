// Stand-in for the ad network's AdListener (ad services are not rebuilt): no ad ever loads, so
// neither callback is called by the stand-ins.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** An ad has loaded. */
    public void a() {
    }

    /** An ad was closed. */
    public void c() {
    }
}
