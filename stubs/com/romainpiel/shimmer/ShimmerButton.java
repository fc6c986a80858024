// Stand-in for the Shimmer library's ShimmerButton: a framework Button that b_2 animates.
package com.romainpiel.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShimmerButton extends Button {

    public ShimmerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
