// Stand-in for an image-loading library's target (shortened name j); no member is called.
package com.b.a.h.b;

public interface j<R> {
}
