// Stand-in for an image-loading library's drawable base (shortened name b_2): a drawable of a
// loaded bitmap.
package com.b.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public abstract class b_2 extends BitmapDrawable {

    protected b_2(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
