/*
 * Hosts a K4LVideoTrimmer for the video whose path arrives in the EXTRA_VIDEO_PATH extra and
 * handles its callbacks through the two listener interfaces it implements. onCreate builds a
 * progressDialog that cannot be cancelled before registering this activity as listener, so every
 * callback that shows or cancels it finds it already set. A finished Uri is media-scanned, may be
 * followed by interstitialAd.b(), and leads to a dialog offering to open another app. An error
 * string is shown as a toast, and the progress dialog is dismissed in onPause and onDestroy.
 */
package in.callelin.instastories;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

public class champa extends Activity implements life.knowledge4.videotrimmer.a.a_2,
        life.knowledge4.videotrimmer.a.d {


    g interstitialAd;
    private void requestAd() {
        c_2 adRequest = new c_2.a_2()
                .b("YOUR_TEST_DEVICE_ID")
                .a();
        interstitialAd.a(adRequest);
    }

    private K4LVideoTrimmer videoTrimmer;
    private ProgressDialog progressDialog;

    /**
     * Cancels the dialog first, then does all view work inside runOnUiThread, so that work runs on
     * the UI thread whichever thread calls a. The scan broadcast names the file built from
     * uri.getPath().
     */
    @Override
    public void a(final Uri uri) {
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TastyToast.makeText(champa.this, getString(R.string.vid_ready_for), 0, 1);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(uri.getPath());//create path from uri
                final Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                getApplicationContext().sendBroadcast(mediaScanIntent);
                if (!kakarot.premium) {
                    if (interstitialAd.a()) {
                        interstitialAd.b();
                    }
                }
                // The positive button opens the named package's launch intent if one exists,
                // swallows any exception, and finishes this activity either way. The negative
                // button only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(champa.this);
                builder.setMessage(R.string.vid_ready_for_igstory);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent sendIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            if (sendIntent != null) {
                                getBaseContext().startActivity(sendIntent);
                            }
                        }
                        catch (Exception ignored) {
                        }
                        finish();

                    }
                });
                AlertDialog dialog2 = builder.create();
                dialog2.show();
                // Button colors are set after show(), because AlertDialog.getButton returns null
                // until the dialog has been shown.
                dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));


            }
        });

    }

    @Override
    public void a(final String message) {
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TastyToast.makeText(champa.this, message, 1, 3);
            }
        });
    }

    /**
     * j only shows the dialog, posted to the UI thread. a(Uri), a(String) and k are the methods
     * here that cancel it.
     */
    @Override
    public void j() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    @Override
    public void k() {
        progressDialog.cancel();
        videoTrimmer.a();
        finish();
    }

    @Override
    public void l() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void applyGradientBackground() {
        ActionBar actionBar = getActionBar();
        final GradientDrawable gradient = new GradientDrawable();
        // GradientDrawable.setColors exists from Jelly Bean on. Below that the drawable gets no
        // colors but is still set as the action bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gradient.setColors(new int[]{Color.parseColor("#6a5f91"), Color.parseColor("#574c80")});
        }
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setShape(GradientDrawable.RECTANGLE);
        actionBar.setBackgroundDrawable(gradient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cutter);
        applyGradientBackground();
        interstitialAd = new g(this);
        interstitialAd.a("YOUR_TRIM_AD_UNIT_ID");
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                requestAd();
            }
        });
        requestAd();






        // path stays empty only when getIntent returns null; otherwise it holds whatever the extra
        // contains.
        Intent extraIntent = getIntent();
        String path = "";

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
        }

        // Created before the trimmer listeners are registered and before onPause or onDestroy can
        // run, because those methods use progressDialog without a null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.process));

        videoTrimmer = findViewById(R.id.timeLine);
        // The trimmer is set up only if the layout contains R.id.timeLine. Its output goes to the
        // InstaStories_upload folder on external storage.
        if (videoTrimmer != null) {
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setDestinationPath(Environment.getExternalStorageDirectory().getPath() + "/InstaStories_upload/");
            videoTrimmer.setVideoURI(Uri.parse(path));
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity goes away leaks its window, so it is dismissed
        // in both onPause and onDestroy.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }



}
