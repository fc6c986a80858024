// Stand-in for the support library's AlertDialog (shortened name b_2) and its builder a_2: hand
// each call on to the framework's android.app.AlertDialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class b_2 {
    private final AlertDialog dialog;

    b_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** The button for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    public Button a(int which) {
        return dialog.getButton(which);
    }

    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Title. */
        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Message. */
        public a_2 b(int message) {
            builder.setMessage(message);
            return this;
        }

        /** Message. */
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Positive button. */
        public a_2 a(int text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Positive button. */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Negative button. */
        public a_2 b(int text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Negative button. */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Create. */
        public b_2 b() {
            return new b_2(builder.create());
        }

        /** Create and show. */
        public b_2 c() {
            b_2 dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
