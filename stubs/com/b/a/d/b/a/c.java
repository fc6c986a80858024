// Stand-in for an image-loading library's bitmap pool (shortened name c); no member is called.
package com.b.a.d.b.a;

public class c {
}
