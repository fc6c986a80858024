// Stand-in for the video trimmer library's trim listener (shortened name d).
package life.knowledge4.videotrimmer.a;

import android.net.Uri;

public interface d {

    /** Trim started. */
    void j();

    /** Trimmed file. */
    void a(Uri uri);

    /** Cancelled. */
    void k();

    /** Error. */
    void a(String message);
}
