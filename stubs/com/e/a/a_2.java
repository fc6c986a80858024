// Stand-in for an alert-banner library (Alerter-like, shortened name a_2): a text banner shown
// over the top of the activity.
package com.e.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class a_2 {
    private final Activity activity;
    private final TextView banner;

    private a_2(Activity activity) {
        this.activity = activity;
        banner = new TextView(activity);
        banner.setBackgroundColor(0xff574c80);
        banner.setTextColor(0xffffffff);
        banner.setPadding(32, 32, 32, 32);
    }

    /** Creates a banner for the activity. */
    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** A tap on the banner dismisses it. */
    public a_2 a() {
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        });
        return this;
    }

    /** Text. */
    public a_2 b(int text) {
        banner.setText(text);
        return this;
    }

    /** Shows the banner over the activity. */
    public void b() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }
}
