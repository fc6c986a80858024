// Stand-in for an image-loading library's bitmap drawable (shortened name j). TODO
package com.b.a.d.d.a;

import android.graphics.Bitmap;

public class j extends com.b.a.d.d.b.b_2 {

    public Bitmap b() {
        return null;
    }
}
