// Stand-in for the support library's ActionBar (shortened name a_2): hands on to the framework's
// android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Background. */
    public void a(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }
}
