// Stand-in for a tooltip library (shortened name d, with its builder a_2): a popup with a text,
// shown by its anchor view.
package a.a.a.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class d {
    private final PopupWindow popup;
    private final View anchor;
    private final int gravity;

    private d(PopupWindow popup, View anchor, int gravity) {
        this.popup = popup;
        this.anchor = anchor;
        this.gravity = gravity;
    }

    /** Shows the tooltip by its anchor: below it for Gravity.BOTTOM, above it otherwise. */
    public void a() {
        if (gravity == Gravity.BOTTOM) {
            popup.showAsDropDown(anchor);
        } else {
            popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
        }
    }

    public static class a_2 {
        private final Context context;
        private View anchor;
        private int text;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;

        public a_2(Context context) {
            this.context = context;
        }

        /** Anchor. */
        public a_2 a(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** Text. */
        public a_2 a(int text) {
            this.text = text;
            return this;
        }

        /** Gravity. */
        public a_2 b(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Animated. */
        public a_2 b(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Transparent overlay; this stand-in never dims the screen behind the tooltip. */
        public a_2 a(boolean transparentOverlay) {
            return this;
        }

        /** Build. */
        public d a() {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(0xffffffff);
            view.setBackgroundColor(0xff574c80);
            view.setPadding(24, 16, 24, 16);
            PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            if (animated) {
                popup.setAnimationStyle(android.R.style.Animation_Dialog);
            }
            return new d(popup, anchor, gravity);
        }
    }
}
