// Stand-in for an image-loading library's drawable base (shortened name b_2). TODO
package com.b.a.d.d.b;

import android.graphics.drawable.ColorDrawable;

public abstract class b_2 extends ColorDrawable {
}
