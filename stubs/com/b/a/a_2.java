// Stand-in for an image-loading library's request builder (shortened name a_2). TODO
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

public class a_2<T> {
    final Context context;
    final T model;

    a_2(Context context, T model) {
        this.context = context;
        this.model = model;
    }

    public a_2<T> a(com.b.a.d.d.a.d transformation) {
        return this;
    }

    public a_2<T> a() {
        return this;
    }

    public a_2<T> a(com.b.a.h.d<T, com.b.a.d.d.b.b_2> listener) {
        return this;
    }

    public a_2<T> a(a_2<?> thumbnail) {
        return this;
    }

    public a_2<T> a(int errorDrawable) {
        return this;
    }

    public void a(ImageView view) {
    }
}
