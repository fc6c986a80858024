/*
 * Drives the record screen. Four buttons start or stop screen capture, move finished clips into a
 * second folder, delete pending clips, or launch another app, and a long press on any of them
 * shows its help text. Recording follows the recordState counter: the first tap asks the system
 * for capture consent with request code 748, onActivityResult starts the ScreenRecord service and
 * keeps the returned Intent in the static projectionIntent, and the next tap stops that service.
 * Saving and deleting run in AsyncTasks that share the fragment's progressDialog and report
 * through the fragment's savedFiles and deletableFiles fields. On Marshmallow and later each
 * action first checks kakarot's static permission flags.
 */
package in.callelin.instastories;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import b.a.a.a.f;
import b.a.a.a.i;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerButton;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RecordFragment extends Fragment {

    /**
     * Static, so the capture result stored by onActivityResult belongs to the class rather than to
     * one fragment instance, and it is still held after this view is rebuilt.
     */
    static Intent projectionIntent = null;
    String tutorialId = "RunonlyOnce";

    g interstitialAd;
    ProgressDialog progressDialog;
    ShimmerButton recButton;
    Button saveButton, igButton;
    ImageButton deleteButton;

    /**
     * When true, onCreateView opens the view in recordState 1 with the stop label, so the next tap
     * stops recording instead of starting it.
     */
    static boolean recording;
    /**
     * Set in onActivityResult when request 415 returns RESULT_OK. The record button checks
     * Settings.canDrawOverlays directly and does not read this flag.
     */
    static boolean overlayGranted;

    /**
     * Both arrays are fields of the fragment, not of the tasks. The listing a task's
     * doInBackground stores here is what its showResult or showDeleteResult reads afterwards.
     */
    File[] savedFiles;
    File[] deletableFiles;

    Shimmer shimmerAnimator;

    /**
     * Each tap adds one. State 2 falls back to 1 while ScreenRecord is still recording, and to 0
     * once the service is stopped. Refused capture consent also resets the counter to 0.
     */
    int recordState; // 0-> not recording  1-> recording  2-> stop recording
    MediaProjectionManager projectionManager;

    /**
     * Builds a c_2 through its a_2 builder with the test device string and passes it to
     * interstitialAd.a. It runs once from onCreateView and again each time the listener's c() is
     * called.
     */
    private void requestAd() {
        c_2 adRequest = new c_2.a_2()
                .b("YOUR_TEST_DEVICE_ID")
                .a();
        interstitialAd.a(adRequest);
    }

    /**
     * Called from onActivityResult with a clone of the consent result, so the stored copy is
     * separate from the Intent the system delivered.
     */
    protected static void setProjectionIntent(Intent intent) {
        projectionIntent = intent;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.charlizard, parent, false);

        // MediaProjectionManager exists from Lollipop on. On older devices projectionManager stays
        // null, which is why startScreenCapture repeats the same version check before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        deleteButton = rootView.findViewById(R.id.blackhole);
        igButton = rootView.findViewById(R.id.andromeda);
        saveButton = rootView.findViewById(R.id.jupiter);
        recButton = rootView.findViewById(R.id.live_button);

        i sequenceConfig = new i();
        sequenceConfig.a(500L);
        sequenceConfig.a(10);

        // The same tutorialId string keys the sequence in both branches below. The branches differ
        // only in whether recButton is hidden and whether it gets its own entry.
        b.a.a.a.e tutorialSequence = new b.a.a.a.e(getActivity(),
                tutorialId);

        tutorialSequence.a(sequenceConfig);
        // Screen capture needs Lollipop, so below it recButton is hidden and only the delete,
        // igButton and save entries are queued. tutorialSequence.b() is called only after all
        // entries have been added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recButton.setVisibility(View.INVISIBLE);

            tutorialSequence.a(new f.a_2(getActivity())
                    .a(deleteButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.del_btn_intro))
                    .a()
                    .a(Color.argb(229, 4, 60, 72))
                    .b());

            tutorialSequence.a(new f.a_2(getActivity())
                    .a(igButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.ig_btn_intro))
                    .b(true)
                    .a(Color.argb(229, 4, 60, 72))
                    .b());


            tutorialSequence.a(new f.a_2(getActivity())
                    .a(saveButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.save_btn_intro))
                    .b(true)
                    .a(Color.argb(229, 4, 60, 72))
                    .b());
            tutorialSequence.b();

        } else {
            // From Lollipop on, the same three entries are added, followed by a fourth for
            // recButton.
            tutorialSequence.a(new f.a_2(getActivity())
                    .a(deleteButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.del_btn_intro))
                    .a()
                    .a(Color.argb(229, 4, 60, 72))
                    .b());

            tutorialSequence.a(new f.a_2(getActivity())
                    .a(igButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.ig_btn_intro))
                    .b(true)
                    .a(Color.argb(229, 4, 60, 72))
                    .b());


            tutorialSequence.a(new f.a_2(getActivity())
                    .a(saveButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.save_btn_intro))
                    .b(true)
                    .a(Color.argb(229, 4, 60, 72))
                    .b());


            tutorialSequence.a(new f.a_2(getActivity())
                    .a(recButton)
                    .a(true)
                    .a(getActivity().getString(R.string.got_it))
                    .b(getActivity().getString(R.string.rec_btn_intro))
                    .b(true)
                    .a(Color.argb(229, 4, 60, 72))
                    .b());
            tutorialSequence.b();
        }

        shimmerAnimator = new Shimmer();
        shimmerAnimator.start(recButton);
        // Restores the stop label and state 1 when recording is already flagged. This keeps the
        // tap counter in step with the flag when the view is recreated.
        if (recording) {
            recordState = 1;
            recButton.setText(R.string.tap_sto_stop);
        }
        else {
            recButton.setText(R.string.rec_live_story);
        }

        // interstitialAd is created with the hosting activity and given the record unit id. Its
        // listener's c() calls requestAd again, and the first request is made straight after the
        // listener is set.
        interstitialAd = new g(getActivity());
        interstitialAd.a("YOUR_RECORD_AD_UNIT_ID");
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                requestAd();
            }
        });
        requestAd();



        // On Marshmallow and later the delete task runs only once kakarot.storagePermGranted is
        // set. Otherwise only the startup permission request is made, so the user must tap again
        // after granting. Older versions skip the check.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (kakarot.storagePermGranted) {
                        new DeleteVideosTask().execute();
                    } else {
                        kakarot.requestStartupPermissions(getActivity());
                    }
                } else {
                    new DeleteVideosTask().execute();
                }
            }
        });
        igButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // getLaunchIntentForPackage returns null when no launchable app with that
                    // package is installed, and that case shows the IG_Not toast. Any exception
                    // from the launch is swallowed.
                    Intent sendIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    if (sendIntent != null) {

                        getActivity().startActivity(sendIntent);
                    } else {
                        TastyToast.makeText(getActivity(), getActivity().getString(R.string.IG_Not), 0, 3);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same permission gate as deleteButton: on Marshmallow and later
                // SaveVideoTask runs only with storagePermGranted, and otherwise permissions are
                // requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (kakarot.storagePermGranted)
                        new SaveVideoTask().execute();
                    else kakarot.requestStartupPermissions(getActivity());
                } else new SaveVideoTask().execute();
            }
        });
        recButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Marshmallow and later a tap changes recordState only when storage and record
                // permissions are both granted and the app may draw overlays. Each missing piece
                // sends the user to its own request and leaves the counter untouched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (kakarot.storagePermGranted && kakarot.recordPermGranted) {
                        if (Settings.canDrawOverlays(getActivity())) {

                            // Trace: from 0 a tap gives 1 and asks for capture consent. From 1 a
                            // tap gives 2, which either stops the service and resets to 0, or,
                            // while ScreenRecord.isRecording is true, shows a toast and steps back
                            // to 1 so the following tap tries the stop again.
                            recordState++;
                            if (recordState == 1) {
                                startScreenCapture();
                            } else if (recordState == 2) {
                                if (!ScreenRecord.isRecording) {


                                    Intent stopIntent = new Intent(getActivity(), ScreenRecord.class);
                                    // The stop action is attached only while
                                    // ScreenRecord.isRunning is true, and the flag is cleared
                                    // before stopService, mirroring how onActivityResult attaches
                                    // the start action.
                                    if (ScreenRecord.isRunning) {
                                        stopIntent.setAction("in.callelin.instastories.action.stopforeground");
                                        ScreenRecord.isRunning = false;
                                    }
                                    getActivity().stopService(stopIntent);

                                    recordState = 0;
                                    recButton.setText(R.string.rec_live_story);
                                } else {
                                    Toast.makeText(getActivity(), R.string.please_stop_screenrecord, Toast.LENGTH_SHORT).show();
                                    recordState--;
                                }
                            }
                        }
                        else {
                            kakarot.requestOverlayPermission(getActivity());
                        }
                    } else {
                        kakarot.requestStartupPermissions(getActivity());
                    }
                }
                else {
                    // Below Marshmallow the same counter logic runs with no permission or overlay
                    // checks.
                    recordState++;
                    if (recordState == 1) {
                        startScreenCapture();
                    } else if (recordState == 2) {
                        if (!ScreenRecord.isRecording) {
                            Intent stopIntent = new Intent(getActivity(), ScreenRecord.class);
                            if (ScreenRecord.isRunning) {
                                stopIntent.setAction("in.callelin.instastories.action.stopforeground");
                                ScreenRecord.isRunning = false;
                            }
                            getActivity().stopService(stopIntent);
                            recordState = 0;
                            recButton.setText(R.string.rec_live_story);
                        } else {
                            Toast.makeText(getActivity(), R.string.please_stop_screenrecord, Toast.LENGTH_SHORT).show();
                            recordState--;
                        }
                    }

                }
            }
        });

        // Returning true consumes the long press, so the click listener set above does not also
        // fire for the same gesture. The same holds for all four buttons.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new a.a.a.a.d.a_2(getActivity())
                        .a(v)
                        .a(R.string.del_btn_intro)
                        .b(Gravity.BOTTOM)
                        .b(true)
                        .a(false)
                        .a()
                        .a();
                return true;
            }
        });

        igButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new a.a.a.a.d.a_2(getActivity())
                        .a(v)
                        .a(R.string.ig_btn_intro)
                        .b(Gravity.BOTTOM)
                        .b(true)
                        .a(false)
                        .a()
                        .a();
                return true;
            }
        });

        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new a.a.a.a.d.a_2(getActivity())
                        .a(v)
                        .a(R.string.save_btn_intro)
                        .b(Gravity.BOTTOM)
                        .b(true)
                        .a(false)
                        .a()
                        .a();
                return true;

            }
        });

        recButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new a.a.a.a.d.a_2(getActivity())
                        .a(v)
                        .a(R.string.rec_btn_intro)
                        .b(Gravity.BOTTOM)
                        .b(true)
                        .a(false)
                        .a()
                        .a();
                return true;
            }
        });


        return rootView;
    }


    /**
     * Runs only from Lollipop on, where projectionManager was obtained. The system consent screen
     * returns to onActivityResult with request code 748.
     */
    public void startScreenCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, 748);
        }

    }

    /**
     * Request 748 is capture consent; request 415 is handled for overlay permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 748) {
            // On consent the ScreenRecord service is started. The start action is attached only
            // when isRunning is false, and the flag is set before startService, so a second
            // consent while running sends a plain intent without that action.
            if (resultCode == Activity.RESULT_OK) {
                Intent startIntent = new Intent(getActivity(), ScreenRecord.class);
                if (!ScreenRecord.isRunning) {
                    startIntent.setAction("in.callelin.instastories.action.startforeground");
                    ScreenRecord.isRunning = true;
                }
                getActivity().startService(startIntent);

                // The result Intent is cloned before being stored. The label changes to the stop
                // text while recordState stays at 1.
                setProjectionIntent((Intent) intent.clone());
                recButton.setText(R.string.tap_sto_stop);
            } else {
                Toast.makeText(getActivity(), R.string.grant_permit, Toast.LENGTH_SHORT).show();
                recordState = 0;
            }
        }
        // Request 415 only sets overlayGranted. Any result other than RESULT_OK leaves the flag as
        // it was.
        if (requestCode == 415) {
            if (resultCode == Activity.RESULT_OK) {
                overlayGranted = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is shared by both tasks and may still be showing if the fragment is
        // destroyed mid-task. Clearing the field here lets a later showResult or showDeleteResult
        // skip its dismiss through the null check.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Moves each regular file from the loc_exact folder into the loc_new folder: stray files are
     * removed, the rest get unique .mp4 names, the folder is copied across, and the originals are
     * deleted. The Boolean result is not used; success is judged by savedFiles.
     */
    private class SaveVideoTask extends AsyncTask<String, Integer, Boolean> {
        // Taken when the task is made, so the work and its result go on after the screen is left.
        final Activity activity = getActivity();

        /**
         * Indeterminate and not cancelable, so the user cannot close it. Only showResult or
         * onDestroy dismisses it.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.Please_wait), getString(R.string.process), true, false);

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Both folders are created if missing, so the listings below have a directory to read.
            // Failures of mkdirs are not checked.
            File pendingDir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.loc_exact));
            if (!pendingDir.exists() || !pendingDir.isDirectory()) {
                pendingDir.mkdirs();
            }

            File saveDir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.loc_new));
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }



            // Files whose names contain the part, temp or loc_journ strings are deleted before
            // renaming, so they are not copied. A null result from the filtered listFiles is
            // caught as a NullPointerException.
            File[] existingFiles = pendingDir.listFiles();
            if(existingFiles != null && existingFiles.length>=1) {

            File[] tempvids  = pendingDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().contains(activity.getString(R.string.part)) || file.getName().contains(activity.getString(R.string.temp)) || file.getName().contains(activity.getString(R.string.loc_journ));
                }
            });
                try {

                    for (File tempvid : tempvids) {
                        tempvid.delete();
                    }}
                catch (NullPointerException ignored){}
            }




            // randomNo lies between 0 and 999998, and the ddMMyyyyHHmmss stamp is shared by every
            // file in this run, so the loop index i is what separates names within one run.
            int randomNo = new Random().nextInt(999999);
            String genTimeForFile = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());



            File[] pendingFiles = pendingDir.listFiles();
            if(pendingFiles != null && pendingFiles.length>=1) {

                for (int i = 0; i < pendingFiles.length; i++) {
                    // Get the existing file.
                    if(pendingFiles[i].isFile()) {
                        try {


                            // tempFile and destFile join loc_exact and the name with no separator,
                            // so loc_exact must end with one for them to point into pendingDir.
                            // Example: with i equal to 1 and randomNo 4821, the new name is
                            // Insta_14821 followed by the stamp and .mp4. The result of renameTo
                            // is not checked.
                            File tempFile = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.loc_exact) + pendingFiles[i].getName());
                            File destFile = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.loc_exact) + "Insta" + "_" + i + randomNo + genTimeForFile + ".mp4");
                            tempFile.renameTo(destFile);

                        } catch (NullPointerException ignored) {



                        }
                    }
                }
            }



            // source and destination append loc_exact and loc_new to the absolute storage path, so
            // these strings must start with a separator to match pendingDir and saveDir.
            File source = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.loc_exact));

            // destination directory
            File destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.loc_new));
            try {
                // On an IOException the originals are kept and nothing counts as saved.
                org.apache.commons.io.FileUtils.copyDirectory(source, destination);

            } catch (IOException e) {
                e.printStackTrace();
                savedFiles = null;
                return false;
            }

            // After a successful copy the pending folder is listed again and each regular file in
            // it is deleted. The array keeps its length after the deletes, so showResult still
            // sees how many files were moved.
            savedFiles = pendingDir.listFiles();
            if (savedFiles != null) {
                if (savedFiles.length >= 1) {


                    try {

                        for (int i = 0; i < savedFiles.length; i++) {
                            if (savedFiles[i].isFile()) {
                                if (savedFiles[i].exists()) {
                                    savedFiles[i].delete();

                                }
                            }
                        }
                    }
                    catch (NullPointerException ignored){
                    }
                }

                // A single media-scan broadcast is sent, for the destination folder's URI, not one
                // per file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destination);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);


            }

            // Always false. onPostExecute passes it on, but showResult decides from savedFiles.
            return false;
        }

        /**
         * Runs on the UI thread through onPostExecute. A non-empty savedFiles shows the saved_at
         * toast and, for non-premium users, calls interstitialAd.b() when interstitialAd.a()
         * returns true. A null or empty array shows noth_save.
         */
        protected void showResult(Boolean result) {
            if (progressDialog != null) progressDialog.dismiss();

            if (savedFiles != null) {
                if (savedFiles.length >= 1) {
                    if (!kakarot.premium) {
                        if (interstitialAd.a()) {
                            interstitialAd.b();
                        }
                    }
                    TastyToast.makeText(activity, activity.getString(R.string.saved_at), 1, 1);
                } else
                    TastyToast.makeText(activity, activity.getString(R.string.noth_save), 1, 4);
            } else
                TastyToast.makeText(activity, activity.getString(R.string.noth_save), 1, 4);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }
    }

    /**
     * Deletes each regular file directly inside the loc_exact folder and leaves subfolders alone.
     * It handles the shared progress dialog the same way as SaveVideoTask.
     */
    private class DeleteVideosTask extends AsyncTask<String, Integer, Boolean> {
        final Activity activity = getActivity();

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.Please_wait), getString(R.string.process), true, false);

        }

        @Override
        protected Boolean doInBackground(String... strings) {


            // doInBackground runs off the UI thread, so the missing-folder toast is posted through
            // runOnUiThread. This branch does not reassign deletableFiles.
            File rootPath = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.loc_exact));
            if (!rootPath.isDirectory()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TastyToast.makeText(activity, activity.getString(R.string.noth_del), 0, 4);
                    }
                });
            } else if (rootPath.isDirectory() && rootPath.exists()) {
                // The listing is stored in the field before deleting. Its length, which also
                // counts subfolders, is what showDeleteResult reports on.
                deletableFiles = rootPath.listFiles();
                if (deletableFiles != null && deletableFiles.length >= 1) {
                    for (int i = 0; i < deletableFiles.length; i++) {
                        if (deletableFiles[i].isFile()) {
                            deletableFiles[i].delete();
                        }
                    }
                }
            }
        return false;

        }



        /**
         * Works like showResult: it dismisses the shared dialog, then picks del or noth_del from
         * deletableFiles, with the same premium check and interstitialAd.a() test before b().
         */
        protected void showDeleteResult(Boolean result) {
            if (progressDialog != null) progressDialog.dismiss();

            if (deletableFiles!= null) {
                if (deletableFiles.length >= 1) {
                    if (!kakarot.premium) {
                        if (interstitialAd.a()) {
                            interstitialAd.b();
                        }
                    }
                    TastyToast.makeText(activity, activity.getString(R.string.del), 0, 1);
                } else
                    TastyToast.makeText(activity, activity.getString(R.string.noth_del), 0, 4);
            } else
                TastyToast.makeText(activity, activity.getString(R.string.noth_del), 0, 4);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            showDeleteResult(result);
        }
    }
}
