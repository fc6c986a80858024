// Stand-in for the video trimmer library's file utility (shortened name b_2). TODO
package life.knowledge4.videotrimmer.b;

import android.content.Context;
import android.net.Uri;

public class b_2 {

    /** The file path behind a file or content Uri. */
    public static String a(Context context, Uri uri) {
        return uri.getPath();
    }
}
