/*
 * Foreground service that puts a small draggable floating button over other apps and records the
 * screen, with microphone audio, to a file in external storage. The first tap on the button builds
 * a MediaProjection from the consent intent RecordFragment keeps, prepares a MediaRecorder and
 * mirrors the screen into it through a virtual display; the second tap stops and releases all of
 * it. Touch handling runs on the main thread and hands the recorder work to a Handler, while the
 * static flags isRecording and RecordFragment.recording share state with the fragment.
 * onStartCommand actions move the service in or out of the foreground, and onDestroy removes the
 * button and finishes any recording still running.
 */
package in.callelin.instastories;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecord extends Service {
    private WindowManager windowManager;
    /**
     * Filled once in onCreate; the pixel size and density read from it set both the virtual
     * display and the recorded video size.
     */
    DisplayMetrics metrics;
    int screenWidth,screenHeight,densityDpi;
    MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    ProjectionCallback projectionCallback;
    /**
     * Counts taps on the button: reaching 1 starts a recording, reaching 2 stops it and goes back
     * to 0.
     */
    int tapCount;
    /**
     * Static so other classes can read whether a recording is running; it is set as soon as the
     * tap is seen, before the posted start work runs.
     */
    static boolean isRecording;
    ImageView overlayView;
    String timestamp;
    MediaRecorder mediaRecorder;
    VirtualDisplay virtualDisplay;
    Handler handler;
    WindowManager.LayoutParams overlayParams;
    public static boolean isRunning = false;
    /**
     * Posts to the main-thread handler, so recorder work runs after the current touch event has
     * been handled.
     */
    private void runOnHandler(Runnable runnable){
        handler.post(runnable);
    }

    /**
     * Maps display rotation constants to orientation hints in degrees.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static{
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Tells RecordFragment the overlay service is alive; onDestroy clears it again.
        RecordFragment.recording=true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Created on the main thread, so every posted runnable runs there too.
        handler = new Handler();

        overlayView = (ImageView) LayoutInflater.from(this).inflate(R.layout.screenrecord,null,false);
        // TYPE_SYSTEM_ALERT draws above other apps and needs the draw-over-apps permission;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With START and TOP gravity, x and y are offsets from the top-left corner: the 80 by 80
        // pixel button starts at the left edge, 100 pixels down.
        overlayParams.gravity = Gravity.START | Gravity.TOP;
        overlayParams.height = 80;
        overlayParams.width = 80;
        overlayParams.x = 0;
        overlayParams.y = 100;

        windowManager.addView(overlayView,overlayParams);

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            // The same params object the overlay was added with, so dragging moves the button in
            // place.
            private WindowManager.LayoutParams params = overlayParams;
            private int initialX,initialY;
            private float touchX,touchY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()){
                    // Remembers where the button and the finger were when the touch began; the
                    // move and up cases measure from these.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int xDiff = (int)(event.getRawX() - touchX);
                        int yDiff = (int)(event.getRawY() - touchY);

                        // A release less than 10 pixels from the press on both axes counts as a
                        // tap, not a drag: pressing at (200, 300) and releasing at (205, 303)
                        // gives diffs of 5 and 3, so it is a tap.
                        if(Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10){
                            tapCount++;
                            if(tapCount==1){

                                isRecording = true;
                                runOnHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Creates the output folder named by loc_new under
                                        // external storage when it is missing, since the recorder
                                        // writes its file there.
                                        File mainDir = new File(Environment.getExternalStorageDirectory().getPath() + getString(R.string.loc_new));
                                        if (!mainDir.exists()) {
                                            mainDir.mkdirs();
                                        }
                                        projectionCallback = new ProjectionCallback();
                                        // Clones the stored consent intent so the one
                                        // RecordFragment keeps stays usable for later recordings;
                                        // it must be set before the first tap, or clone throws a
                                        // NullPointerException.
                                        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) RecordFragment.projectionIntent.clone());
                                        // A null handler means the callback arrives on the calling
                                        // thread's looper, here the main thread.
                                        mediaProjection.registerCallback(projectionCallback, null);
                                        mediaRecorder = new MediaRecorder();
                                        // Order matters: the recorder must be prepared before its
                                        // surface is handed to the virtual display, and started
                                        // only after the display is attached. A recorder that
                                        // could not be prepared is let go and the tap undone.
                                        if (!prepareRecorder()) {
                                            mediaRecorder.release();
                                            stopProjection();
                                            isRecording = false;
                                            tapCount = 0;
                                            overlayView.setAlpha(1f);
                                            return;
                                        }
                                        virtualDisplay = createVirtualDisplay();
                                        mediaRecorder.start();
                                        showToast(ScreenRecord.this, "Recording started...", 600);
                                    }
                                });
                                // The dimmed button shows that recording is on.
                                overlayView.setAlpha(.25f);
                            }else if (tapCount==2){
                                // Cleared at once while the stop work still waits on the handler.
                                isRecording = false;
                                runOnHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stops, resets and releases the recorder before the
                                        // display and projection are released.
                                        mediaRecorder.stop();
                                        mediaRecorder.reset();
                                        mediaRecorder.release();
                                        releaseDisplay();
                                        showToast(ScreenRecord.this,"Recording stopped...",600);
                                    }
                                });
                                // Reset so the next tap starts a new recording.
                                tapCount=0;
                                overlayView.setAlpha(1f);
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moves the button by how far the finger travelled: pressed at (200, 300)
                        // with the button at (0, 100), a move to (260, 340) places it at (60,
                        // 140).
                        params.x = initialX + (int) (event.getRawX() - touchX);
                        params.y = initialY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(overlayView,params);
                        break;
                }

                // Down and move events fall through to here and return false; only a release
                // reports the event as handled.
                return false;
            }
        });
    }




    public VirtualDisplay createVirtualDisplay(){

        // Mirrors the whole screen, at the size and density read in onCreate, onto the recorder's
        // input surface, which exists only once prepareRecorder has succeeded.
        return mediaProjection.createVirtualDisplay(
                "MainActivity",
                screenWidth,
                screenHeight,
                densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(),
                null,null
        );
    }
    /**
     * The toast is built with LENGTH_SHORT but cancelled after duration milliseconds, so callers
     * passing 600 get a briefer message, shown at the top of the screen.
     */
    public void showToast(Service context, String message, int duration) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);

    }

    /**
     * MediaRecorder setters must run in this order: sources, then output format, then size and
     * encoders, then output file, and prepare last. Returns whether prepare succeeded.
     */
    public boolean prepareRecorder(){
        // Fourteen digits, day, month, year, hour, minute and second, go into the file name, so
        // recordings started in different seconds do not overwrite each other.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        Date dt = new Date();
        timestamp = df.format(dt.getTime());

        // Bit rate and frame rate come from the device's high-quality camcorder profile, while the
        // video size follows the screen instead.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        int bitrate = camcorderProfile.videoBitRate;
        int frameRate = camcorderProfile.videoFrameRate;
        try{
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // A SURFACE video source takes its frames from getSurface, which the virtual display
            // feeds.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setVideoSize(screenWidth,screenHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoEncodingBitRate(bitrate);
            mediaRecorder.setVideoFrameRate(frameRate);
            // The output path is external storage, then the loc_new string, then Live_ plus the
            // timestamp.
            mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath()+getString(R.string.loc_new)+ "Live_" +timestamp+".mp4");
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
            return true;
        }catch ( IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stops the projection only when a display had been created; the display field keeps its value
     * after release.
     */
    public void releaseDisplay(){
        if(virtualDisplay != null){
            virtualDisplay.release();
            stopProjection();
        }
    }

    public void stopProjection(){
        if(this.mediaProjection != null){
            // Unregistering first keeps this stop from reaching ProjectionCallback.onStop, which
            // would stop and release the recorder a second time.
            this.mediaProjection.unregisterCallback(projectionCallback);
            this.mediaProjection.stop();
            // Nulled so later calls do nothing.
            this.mediaProjection = null;
        }
    }

    /**
     * Handles a projection that stops without going through stopProjection, and tears the
     * recording down.
     */
    private class ProjectionCallback extends MediaProjection.Callback{
        @Override
        public void onStop(){
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            // Cleared before releaseDisplay so its stopProjection call finds nothing left to stop.
            mediaProjection = null;
            releaseDisplay();
            // Back to not recording, so the next tap starts anew and RecordFragment can stop the service.
            isRecording = false;
            tapCount = 0;
            overlayView.setAlpha(1f);

        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only a service whose onCreate added the button removes it.
        if(overlayView != null){
            windowManager.removeView(overlayView);
            RecordFragment.recording=false;
        }
        // A recording still going is finished, so its file is complete and the display let go.
        if (isRecording) {
            mediaRecorder.stop();
            mediaRecorder.release();
            releaseDisplay();
        }
        // Runs even when nothing was recording; it does nothing once mediaProjection is null.
        stopProjection();
        isRecording = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart by the system; the service then leaves the
        // foreground and stops at once.
        if(intent != null) {
            if (intent.getAction().equals("in.callelin.instastories.action.startforeground")) {
                startForegroundNotification();
            } else if (intent.getAction().equals("in.callelin.instastories.action.stopforeground")) {
                stopForeground(true);
                stopSelf();
            }
        } else { stopForeground(true); stopSelf();}
        // START_STICKY asks the system to recreate the service after it is killed, which arrives
        // as the null intent handled above.
        return START_STICKY;
    }


    private void startForegroundNotification(){
        Intent notificationIntent = new Intent(this, kakarot.class);
        // NEW_TASK with CLEAR_TASK opens kakarot in a fresh task, replacing whatever that task
        // held.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification.Builder mBuilder =
                new Notification.Builder(this)
                        .setContentTitle(getString(R.string.option_running))
                        .setContentText(getString(R.string.tap_to_openapp))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);

        Notification notification = mBuilder.build();
        // Id 101 ties the ongoing notification to this service; stopForeground(true) in
        // onStartCommand removes it.
        startForeground(101,notification);

    }
}
