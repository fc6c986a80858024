// Stand-in for the ad network's banner view (ad services are not rebuilt): an empty view on
// which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 listener) {
    }

    /** Load. */
    public void a(c_2 request) {
    }
}
