// Stand-in for a showcase-tutorial library's sequence (shortened name e): shows its items one by
// one over the activity and, once all are dismissed, remembers its id so it never shows again.
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final Activity activity;
    private final String id;
    private final List<f> items = new ArrayList<>();
    private i config = new i();
    private int next;

    public e(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    /** Config. */
    public void a(i config) {
        this.config = config;
    }

    /** Adds an item. */
    public void a(f item) {
        items.add(item);
    }

    /** Starts the sequence, unless it was already gone through. */
    public void b() {
        if (!prefs().getBoolean(id, false)) {
            showNext();
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("tutorial_sequences", Context.MODE_PRIVATE);
    }

    private void showNext() {
        if (next == items.size()) {
            prefs().edit().putBoolean(id, true).apply();
            return;
        }
        final f item = items.get(next++);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(new Overlay(item, decor.getHeight()));
            }
        }, config.delay);
    }

    /** The mask with the target cut out, the content text and the dismiss text. */
    private class Overlay extends LinearLayout {
        private final f item;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(f item, int height) {
            super(activity);
            this.item = item;
            setWillNotDraw(false);
            setOrientation(VERTICAL);
            setPadding(48, 48, 48, 48);
            setGravity(Gravity.CENTER_HORIZONTAL
                    | (target().centerY() > height / 2 ? Gravity.TOP : Gravity.BOTTOM));
            paint.setColor(item.maskColour);
            addText(item.contentText).setTextSize(18);
            TextView dismiss = addText(item.dismissText);
            dismiss.setTypeface(Typeface.DEFAULT_BOLD);
            dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        private TextView addText(String text) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextColor(0xffffffff);
            view.setPadding(0, 16, 0, 16);
            addView(view);
            return view;
        }

        /** The target's bounds in the window, which the overlay fills. */
        private Rect target() {
            int[] at = new int[2];
            item.target.getLocationInWindow(at);
            return new Rect(at[0], at[1], at[0] + item.target.getWidth(), at[1] + item.target.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect t = target();
            int p = config.padding;
            Path mask = new Path();
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (item.rectangle) {
                mask.addRect(t.left - p, t.top - p, t.right + p, t.bottom + p, Path.Direction.CW);
            } else {
                mask.addCircle(t.exactCenterX(), t.exactCenterY(),
                        Math.max(t.width(), t.height()) / 2f + p, Path.Direction.CW);
            }
            canvas.drawPath(mask, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && item.targetTouchable
                    && target().contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && item.dismissOnTouch) {
                dismiss();
            }
            return true;
        }

        private void dismiss() {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
                showNext();
            }
        }
    }
}
