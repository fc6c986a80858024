// Stand-in for an image-loading library's request listener (shortened name d).
package com.b.a.h;

public interface d<T, R> {

    /** Load failed. */
    boolean a(Exception e, T model, com.b.a.h.b.j<R> target, boolean isFirstResource);

    /** Resource ready. */
    boolean a(R resource, T model, com.b.a.h.b.j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
