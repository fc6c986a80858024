// Stand-in for an image-loading library's entry point and request manager (shortened name e_2).
package com.b.a;

import android.content.Context;
import android.net.Uri;

public class e_2 {
    private final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 a(Context context) {
        return new e_2(context);
    }

    /**
     * Unlike Glide, requests made here never follow the fragment's lifecycle.
     */
    public static e_2 a(android.app.Fragment fragment) {
        return new e_2(fragment.getActivity());
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    public a_2<String> a(String path) {
        return new a_2<>(context, path);
    }

    public a_2<Uri> a(Uri uri) {
        return new a_2<>(context, uri);
    }
}
