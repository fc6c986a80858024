// Stand-in for the Shimmer library's animator: a repeating shimmer, a light band that sweeps
// across the text of a ShimmerButton.
package com.romainpiel.shimmer;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

public class b_2 {

    /** Starts the shimmer on the view, which shows text. */
    public void a(View view) {
        final TextView text = (TextView) view;
        final int color = text.getCurrentTextColor();
        final LinearGradient band = new LinearGradient(0, 0, 100, 0,
                new int[]{color, 0xffffffff, color}, null, Shader.TileMode.CLAMP);
        final Matrix matrix = new Matrix();
        text.getPaint().setShader(band);
        ValueAnimator animator = ValueAnimator.ofFloat(-1f, 2f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                matrix.setTranslate((Float) animation.getAnimatedValue() * text.getWidth(), 0);
                band.setLocalMatrix(matrix);
                text.invalidate();
            }
        });
        animator.start();
    }
}
