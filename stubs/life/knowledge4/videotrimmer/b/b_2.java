// Stand-in for the video trimmer library's file utility (shortened name b_2): the file path
// behind a file or content Uri.
package life.knowledge4.videotrimmer.b;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class b_2 {

    /** The path of a file Uri, or the MediaStore DATA column of a content Uri (null if none). */
    public static String a(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
