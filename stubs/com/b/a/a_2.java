// Stand-in for an image-loading library's request builder (shortened name a_2): loads a file path
// or file Uri synchronously (an image decoded, a video gives one frame) and sets it on an ImageView.
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import com.b.a.d.d.a.j;

import java.io.File;
import java.io.FileNotFoundException;

public class a_2<T> {
    final Context context;
    final T model;
    private com.b.a.d.d.a.d transformation;
    private boolean centerCrop;
    private com.b.a.h.d<T, com.b.a.d.d.b.b_2> listener;
    private a_2<?> thumbnail;
    private int errorDrawable;

    a_2(Context context, T model) {
        this.context = context;
        this.model = model;
    }

    public a_2<T> a(com.b.a.d.d.a.d transformation) {
        this.transformation = transformation;
        return this;
    }

    /** Centre crop. */
    public a_2<T> a() {
        centerCrop = true;
        return this;
    }

    public a_2<T> a(com.b.a.h.d<T, com.b.a.d.d.b.b_2> listener) {
        this.listener = listener;
        return this;
    }

    /** Shown until this request's own result is set. */
    public a_2<T> a(a_2<?> thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    /** Drawable shown when the model can't be loaded. */
    public a_2<T> a(int errorDrawable) {
        this.errorDrawable = errorDrawable;
        return this;
    }

    /** Loads the model, transformed, into the view. */
    public void a(ImageView view) {
        if (thumbnail != null) thumbnail.a(view);
        if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = model instanceof Uri ? ((Uri) model).getPath() : (String) model;
        Bitmap bitmap = path == null ? null : decode(path);
        if (bitmap == null) {
            Exception e = new FileNotFoundException("cannot load " + model);
            if ((listener == null || !listener.a(e, model, null, true)) && errorDrawable != 0) {
                view.setImageResource(errorDrawable);
            }
            return;
        }
        if (transformation != null) {
            bitmap = transformation.a(bitmap, bitmap.getWidth(), bitmap.getHeight());
        }
        j drawable = new j(context.getResources(), bitmap);
        if (listener == null || !listener.a(drawable, model, null, false, true)) {
            view.setImageDrawable(drawable);
        }
    }

    /** The first frame of a video file, or else an image file decoded; null if neither. */
    private static Bitmap decode(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) return frame;
        } catch (RuntimeException notAVideo) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }
}
