// Stand-in for the video trimmer library's trimmer view. TODO
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class K4LVideoTrimmer extends FrameLayout {

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTrimVideoListener(life.knowledge4.videotrimmer.a.d listener) {
    }

    public void setOnK4LVideoListener(life.knowledge4.videotrimmer.a.a_2 listener) {
    }

    public void setDestinationPath(String path) {
    }

    public void setVideoURI(Uri uri) {
    }

    public void setVideoInformationVisibility(boolean visible) {
    }

    /** Releases the video. */
    public void a() {
    }
}
