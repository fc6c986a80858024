// Stand-in for the video trimmer library's trimmer view: shows the video, a start and an end bar,
// save and cancel; save cuts the chosen range into a new .mp4 with isoparser.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class K4LVideoTrimmer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private final VideoView video;
    private final TextView info, range;
    private final SeekBar start, end;
    private life.knowledge4.videotrimmer.a.d trimListener;
    private String destination;
    private Uri uri;

    /**
     * Unlike the library's trimmer, which draws a strip of video thumbnails under a single
     * two-handled range bar, this stub builds plain start and end seek bars and text Cancel and
     * Save buttons.
     */
    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        video = new VideoView(context);
        video.setMediaController(new MediaController(context));
        column.addView(video, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        info = new TextView(context);
        info.setVisibility(GONE);
        column.addView(info);
        range = new TextView(context);
        column.addView(range);
        start = seekBar(column, "Start");
        end = seekBar(column, "End");
        LinearLayout buttons = new LinearLayout(context);
        button(buttons, "Cancel").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trimListener.k();
            }
        });
        button(buttons, "Save").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        column.addView(buttons);
        addView(column);
    }

    private SeekBar seekBar(LinearLayout parent, String description) {
        SeekBar bar = new SeekBar(getContext());
        bar.setContentDescription(description);
        bar.setOnSeekBarChangeListener(this);
        parent.addView(bar);
        return bar;
    }

    private Button button(LinearLayout parent, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        parent.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnTrimVideoListener(life.knowledge4.videotrimmer.a.d listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(final life.knowledge4.videotrimmer.a.a_2 listener) {
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                listener.l();
            }
        });
    }

    public void setDestinationPath(String path) {
        destination = path;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        video.setVideoURI(uri);
        long ms = duration(uri);
        start.setMax((int) ms);
        end.setMax((int) ms);
        end.setProgress((int) ms);
        info.setText(String.format("Duration %.1f s, size %d KB", ms / 1000.0,
                new File(uri.getPath()).length() / 1024));
    }

    private long duration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (ms != null) return Long.parseLong(ms);
        } catch (Exception ignored) {
        }
        // The framework gave no length: read it from the movie's own header.
        try (IsoFile movie = new IsoFile(uri.getPath())) {
            MovieHeaderBox header = movie.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        } catch (Exception e) {
            return 0;
        }
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Releases the video. */
    public void a() {
        video.stopPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The start stays at or before the end.
        if (start.getProgress() > end.getProgress()) (bar == start ? end : start).setProgress(progress);
        if (fromUser) video.seekTo(progress);
        range.setText(String.format("From %.1f s to %.1f s", start.getProgress() / 1000.0, end.getProgress() / 1000.0));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void save() {
        trimListener.j();
        final double from = start.getProgress() / 1000.0, to = end.getProgress() / 1000.0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File out = new File(destination, "trimmed_" + System.currentTimeMillis() + ".mp4");
                    out.getParentFile().mkdirs();
                    trim(uri.getPath(), out, from, to);
                    trimListener.a(Uri.fromFile(out));
                } catch (Exception e) {
                    trimListener.a(e.getMessage());
                }
            }
        }).start();
    }

    private static void trim(String source, File out, double from, double to) throws IOException {
        Movie movie = MovieCreator.build(source);
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        // The video track must begin on a sync sample: move the start back to the one before it.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) from = syncTime(track, from);
        }
        for (Track track : tracks) {
            movie.addTrack(new CroppedTrack(track, sampleAt(track, from), sampleAt(track, to)));
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            new DefaultMp4Builder().build(movie).writeContainer(stream.getChannel());
        } finally {
            for (Track track : tracks) track.close();
        }
    }

    /** Index of the first sample that starts at or after the time (seconds). */
    private static long sampleAt(Track track, double time) {
        long[] durations = track.getSampleDurations();
        double scale = track.getTrackMetaData().getTimescale(), at = 0;
        int i = 0;
        while (i < durations.length && at < time) at += durations[i++] / scale;
        return i;
    }

    /** Start time of the last sync sample at or before the time. */
    private static double syncTime(Track track, double time) {
        long[] durations = track.getSampleDurations(), sync = track.getSyncSamples();
        double scale = track.getTrackMetaData().getTimescale(), at = 0, found = 0;
        for (int i = 0, s = 0; i < durations.length && at <= time; at += durations[i++] / scale) {
            if (s < sync.length && sync[s] == i + 1) {
                found = at;
                s++;
            }
        }
        return found;
    }
}
