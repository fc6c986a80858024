// Stand-in for a showcase-tutorial library's item (shortened name f, with its builder a_2).
package b.a.a.a;

import android.app.Activity;
import android.view.View;

public class f {
    final Activity activity;
    View target;
    boolean dismissOnTouch;
    String dismissText;
    String contentText;
    boolean rectangle;
    boolean targetTouchable;
    int maskColour;

    f(Activity activity) {
        this.activity = activity;
    }

    public static class a_2 {
        private final f item;

        public a_2(Activity activity) {
            item = new f(activity);
        }

        /** Target. */
        public a_2 a(View target) {
            item.target = target;
            return this;
        }

        /** Dismiss on touch. */
        public a_2 a(boolean dismissOnTouch) {
            item.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Dismiss text. */
        public a_2 a(String dismissText) {
            item.dismissText = dismissText;
            return this;
        }

        /** Content text. */
        public a_2 b(String contentText) {
            item.contentText = contentText;
            return this;
        }

        /** Rectangle highlight. */
        public a_2 a() {
            item.rectangle = true;
            return this;
        }

        /** Target touchable. */
        public a_2 b(boolean targetTouchable) {
            item.targetTouchable = targetTouchable;
            return this;
        }

        /** Mask colour. */
        public a_2 a(int maskColour) {
            item.maskColour = maskColour;
            return this;
        }

        /** Build. */
        public f b() {
            return item;
        }
    }
}
