// Stand-in for an image-loading library's bitmap transformation base (shortened name d).
package com.b.a.d.d.a;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class d {

    public d(Context context) {
    }

    protected abstract Bitmap a(com.b.a.d.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight);

    /** Id of the transformation. */
    public abstract String a();

    /** Runs the transformation for a loader outside this package. */
    public final Bitmap a(Bitmap toTransform, int outWidth, int outHeight) {
        return a(new com.b.a.d.b.a.c(), toTransform, outWidth, outHeight);
    }
}
