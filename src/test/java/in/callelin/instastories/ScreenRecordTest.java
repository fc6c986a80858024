/*
 * Tests the ScreenRecord service under Robolectric against a fake media projection. Before each
 * test, a proxy IMediaProjection records the name of every method called on it and keeps the
 * callback handed to start. A Binder that returns the proxy is put into the consent intent given
 * to RecordFragment, and a back camera with a high-quality camcorder profile is registered before
 * the service is created. Tests dispatch touch gestures to the service's overlay view and check
 * the shadow MediaRecorder state, the output path, the overlay's alpha and position, and the
 * static flags. A custom shadow makes prepare throw, to test the failure path.
 */
package in.callelin.instastories;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.view.MotionEvent;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /** Calls to the system's projection; its start() hands over the callback. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set when the service calls start on the projection, so a test can call onStop as the system
     * side would.
     */
    private IMediaProjectionCallback systemSide;
    private ServiceController<ScreenRecord> service;
    private ScreenRecord s;

    @Before
    public void consentAndCreate() {
        // The consent result carries the projection binder, as the system hands it back.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IMediaProjection.class}, (p, m, args) -> {
                    // Every call is recorded, so tests can check that the service called stop on
                    // the projection.
                    calls.add(m.getName());
                    if (m.getName().equals("start")) systemSide = (IMediaProjectionCallback) args[0];
                    // A proxy method with a primitive return type cannot return null without a
                    // NullPointerException, so booleans get true and ints get 0; void and object
                    // methods get null.
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
                });
        Bundle extras = new Bundle();
        // AIDL asInterface first asks the binder's queryLocalInterface, so returning the proxy
        // makes the service get the proxy itself rather than a remote stub.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        // The intent must be set before the service is built right below, since the tests expect
        // the overlay and the recording flag in place straight after create.
        RecordFragment.setProjectionIntent(new Intent().putExtras(extras));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera with its profile
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 0, 6000000, 30, 0, 0, 0, 0, 0));
        service = Robolectric.buildService(ScreenRecord.class).create();
        s = service.get();
    }

    @After
    public void reset() {
        RecordFragment.projectionIntent = null;
        RecordFragment.recording = ScreenRecord.isRecording = false;
    }

    /**
     * Sends a DOWN, one MOVE and an UP. In the tests a move of about 3 pixels counts as a tap,
     * while moves of 40 to 70 pixels count as drags.
     */
    private void gesture(int fromX, int fromY, int toX, int toY) {
        s.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        s.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        s.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The overlay button is fully shown again: view alpha 1 and picture alpha 255. */
    private void assertShown() {
        assertEquals(1f, s.overlayView.getAlpha(), 0);
        assertEquals(255, s.overlayView.getImageAlpha());
    }

    private ShadowMediaRecorder recorder() {
        // The service makes a new recorder for each recording, so the shadow is looked up anew on
        // every call.
        return shadowOf(s.mediaRecorder);
    }

    @Test
    public void overlayTapRecordsIntoLiveFileAndNextTapStops() {
        assertTrue(s.overlayView.isAttachedToWindow());
        assertTrue(RecordFragment.recording);
        // The startforeground action must make the service post a foreground notification.
        service.withIntent(new Intent("in.callelin.instastories.action.startforeground")).startCommand(0, 1);
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        // A 3-pixel move still counts as a tap and starts recording.
        gesture(10, 10, 13, 8);
        assertTrue(ScreenRecord.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        String live = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaStories/Live_";
        // The output path must be InstaStories/Live_ plus 14 digits and .mp4 under external
        // storage.
        assertTrue(recorder().getOutputPath(), recorder().getOutputPath().matches(live + "\\d{14}\\.mp4"));
        assertNotNull(s.virtualDisplay);
        // The overlay is dimmed to a quarter while recording.
        assertEquals(.25f, s.overlayView.getAlpha(), 0);
        // A second tap stops recording, releases the recorder, calls stop on the projection and
        // restores the overlay.
        gesture(10, 10, 7, 12);
        assertFalse(ScreenRecord.isRecording);
        assertShown();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertTrue(calls.contains("stop"));
        // Destroying the service removes the overlay from the window and clears
        // RecordFragment.recording.
        service.destroy();
        assertFalse(s.overlayView.isAttachedToWindow());
        assertFalse(RecordFragment.recording);
    }

    @Test
    public void dragsMoveOverlayOnlyAndOutsideStopsEndRecording() throws Exception {
        gesture(100, 100, 150, 170);
        gesture(100, 100, 60, 70); // left and up counts as a drag too
        // The drags move the overlay by +50 then −40 in x and by +70 then −30 in y, a net move of
        // (10, 40). The asserted (10, 140) therefore holds only from a start at x 0 and y 100.
        assertEquals(10, s.overlayParams.x);
        assertEquals(140, s.overlayParams.y);
        assertFalse(ScreenRecord.isRecording);
        // Drags never create a recorder.
        assertNull(s.mediaRecorder);
        gesture(10, 10, 10, 10);
        // The system side ending the projection must finish the recording just as a tap would:
        // recorder released, flag off, overlay shown.
        systemSide.onStop();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertFalse(ScreenRecord.isRecording);
        assertShown();
        // A later tap still starts a new recording after the projection's onStop.
        gesture(10, 10, 10, 10);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        service.withIntent(new Intent("in.callelin.instastories.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(s).isStoppedBySelf());
        ScreenRecord other = Robolectric.buildService(ScreenRecord.class).create().get();
        // A null intent also makes the service stop itself.
        other.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(other).isStoppedBySelf());
        service.destroy(); // while recording: the recording is finished and let go
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertTrue(calls.contains("stop"));
    }

    /** A recorder whose prepare fails, as when its output file can't be opened. */
    @Implements(MediaRecorder.class)
    public static class FailingPrepare extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // IOException is checked and prepare() here declares none. Calling raise with
            // RuntimeException as its type argument throws the IOException anyway, so the service
            // sees the failure a real prepare would report.
            ScreenRecordTest.<RuntimeException>raise(new IOException("no room"));
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable t) throws E {
        // The cast is to an erased type variable, so nothing is checked at runtime and t is thrown
        // as it is.
        throw (E) t;
    }

    @Test
    @Config(shadows = FailingPrepare.class)
    public void failedPrepareUndoesTheTap() {
        // The tap starts recording, but prepare fails. The test expects everything undone: flag
        // off, overlay shown, recorder released and the projection stopped.
        gesture(10, 10, 10, 10);
        assertFalse(ScreenRecord.isRecording);
        assertShown();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        assertTrue(calls.contains("stop"));
    }
}
