/*
 * Full-screen activity that plays the video at the path passed as the vid extra, with playback
 * controls, and shows a banner ad below it unless kakarot.premium is set. For premium users the ad
 * view is taken out of the layout; otherwise a request is loaded and the overridden a() callback
 * makes the view visible.
 */
package in.callelin.instastories;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;

public class Video_player extends Activity {
    VideoView videoView;
    String videoPath;
    AdView adView;
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Hides the status bar for the whole activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoPath = getIntent().getStringExtra("vid");
        adContainer = findViewById(R.id.linearvid);
        if(kakarot.premium) {
            View toremove = findViewById(R.id.VidplayerAD);
            // Removed from the container rather than hidden, so it takes no space.
            adContainer.removeView(toremove);
        }
        else {
            adView = findViewById(R.id.VidplayerAD);
            adView.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    super.a();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            c_2 adRequest = new c_2.a_2().b("B3EEABB8EE11C2BE770B684D95219ECB").a();
            adView.a(adRequest);
        }
        videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        // Playback starts at once; the MediaController lets the user pause and seek.
        videoView.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is assigned in onCreate only when kakarot.premium was false, so this relies on
        // the flag not changing in between.
        if(!kakarot.premium) {
            adView.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    super.a();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
