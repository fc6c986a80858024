// Stand-in for an image-loading library's bitmap drawable (shortened name j).
package com.b.a.d.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class j extends com.b.a.d.d.b.b_2 {

    public j(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** The bitmap drawn. */
    public Bitmap b() {
        return getBitmap();
    }
}
