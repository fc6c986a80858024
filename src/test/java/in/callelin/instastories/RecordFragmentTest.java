/*
 * Drives the kakarot activity under Robolectric to check the record tab. It covers the first-run
 * tutorial and long-press tooltips, saving and deleting videos in the InstaStories_pending folder
 * on external storage, and opening the com.instagram.android launcher. It also covers the record
 * button's permission, overlay, consent and ScreenRecord service flow. Helpers start the activity
 * with chosen permissions granted and make AsyncTask work run inline, then idle the main looper
 * after clicks so toasts and results land before assertions. Static flags on kakarot,
 * RecordFragment and ScreenRecord carry state between activity instances, so @After puts each
 * back.
 */
package in.callelin.instastories;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    /**
     * Robolectric's external storage root; the save and delete buttons read pending under it, and
     * saved videos are looked for in its InstaStories folder.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    private final File pending = new File(ext, "InstaStories_pending");

    @After
    public void reset() {
        // These are static fields, so they would carry over from one test into the next run in the
        // same class loader unless reset here.
        kakarot.storagePermGranted = kakarot.recordPermGranted = false;
        RecordFragment.projectionIntent = null;
        RecordFragment.recording = ScreenRecord.isRecording = ScreenRecord.isRunning = false;
    }

    private static kakarot start(String... granted) {
        // Permissions are granted before the activity is built so its setup already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // Runs each AsyncTask's background work at once on the calling thread; its onPostExecute
        // is still posted to the main looper, which the later idle calls drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views and tabs exist on return.
        return Robolectric.buildActivity(kakarot.class).setup().get();
    }

    private static kakarot startGranted() {
        return start(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as a task's result and its
        // toast.
        ShadowLooper.idleMainLooper();
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the views under root whose text matches the string resource; 0 means that text is not
     * on screen.
     */
    private static int shown(View root, int text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return out.size();
    }

    private static void touch(View root, int x, int y) {
        // A DOWN and an UP at the same point with zero times and no meta state make a tap with no
        // movement.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void files(String... names) throws Exception {
        // mkdirs is harmless when the folder already exists, so several calls in one test can add
        // files.
        pending.mkdirs();
        for (String name : names) {
            new File(pending, name).createNewFile();
        }
    }

    @Test
    public void tutorialShownOnceAndLongPressShowsTooltips() {
        kakarot a = start();
        View decor = a.getWindow().getDecorView();
        int[] ids = {R.id.blackhole, R.id.andromeda, R.id.jupiter, R.id.live_button};
        int[] texts = {R.string.del_btn_intro, R.string.ig_btn_intro, R.string.save_btn_intro, R.string.rec_btn_intro};
        for (int t = 0; t < 4; t++) {
            // Half a second lets the tutorial's delayed post for the next step run before looking
            // for its text.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(1, shown(decor, texts[t]));
            if (t == 1) { // the touchable target gets the touch
                int[] at = new int[2];
                a.findViewById(R.id.andromeda).getLocationInWindow(at);
                // The +5 offsets put the tap just inside the andromeda button's top-left corner.
                // Because this step's target is touchable, the touch reaches the button, which
                // toasts IG_Not while the tutorial text stays up.
                touch(decor, at[0] + 5, at[1] + 5);
                assertToast(R.string.IG_Not);
                assertEquals(1, shown(decor, texts[t]));
            }
            // A tap at (1, 1), outside every target, must dismiss the current step and remove its
            // text.
            touch(decor, 1, 1);
            assertEquals(0, shown(decor, texts[t]));
        }
        // After the tutorial, a long press on each button must show a popup whose text is that
        // button's intro string.
        for (int t = 0; t < 4; t++) {
            a.findViewById(ids[t]).performLongClick();
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(tip.isShowing());
            assertEquals(a.getString(texts[t]), ((TextView) tip.getContentView()).getText().toString());
        }
        // A second activity must not show the tutorial again. Five seconds is well past the 500 ms
        // pace at which the steps appeared above.
        View again = Robolectric.buildActivity(kakarot.class).setup().get().getWindow().getDecorView();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, shown(again, texts[0]));
    }

    @Test
    public void saveMovesPendingVideosUnderNewNamesDroppingTempFiles() throws Exception {
        kakarot a = startGranted();
        // Of the five files only two end in .mp4. The assertions expect exactly two saved videos
        // and an empty pending folder, so the .part, .temp and -journal files must be removed
        // rather than moved.
        files("a.mp4", "b.mp4", "c.mp4.part", "d.temp", "e-journal");
        click(a, R.id.jupiter);
        assertToast(R.string.saved_at);
        assertArrayEquals(new String[0], pending.list());
        String[] saved = new File(ext, "InstaStories").list();
        assertEquals(2, saved.length);
        for (String name : saved) {
            // Each saved name must be Insta_ followed by at least 16 digits and .mp4; the name is
            // passed as the failure message.
            assertTrue(name, name.matches("Insta_\\d{16,}\\.mp4"));
        }
        // With the pending folder now empty, a second save must toast noth_save.
        click(a, R.id.jupiter);
        assertToast(R.string.noth_save);
    }

    @Test
    public void saveKeepsPendingVideosWhenTheCopyFails() throws Exception {
        kakarot a = startGranted();
        files("a.mp4");
        // the save folder links to storage that is gone, so the copy can't make it
        java.nio.file.Files.createSymbolicLink(new File(ext, "InstaStories").toPath(), new File(ext, "gone").toPath());
        click(a, R.id.jupiter);
        assertEquals(1, pending.list().length);
        assertToast(R.string.noth_save);
    }

    @Test
    public void saveAndDeleteFinishAfterTheScreenIsLeft() throws Exception {
        kakarot a = startGranted();
        // Queues AsyncTask work instead of running it, so each task can be run only after its tab
        // has been left.
        ArrayList<Runnable> work = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        int[] buttons = {R.id.jupiter, R.id.blackhole};
        int[] toasts = {R.string.saved_at, R.string.del};
        for (int t = 0; t < 2; t++) {
            files("v" + t + ".mp4");
            // Tab 0 is selected and its transaction executed so that the save and delete buttons
            // exist before the click.
            a.getActionBar().selectTab(a.getActionBar().getTabAt(0));
            a.getFragmentManager().executePendingTransactions();
            a.findViewById(buttons[t]).performClick();
            // Switching to tab 1 leaves the record screen before the queued task runs; the toast
            // must still appear afterwards.
            a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
            a.getFragmentManager().executePendingTransactions();
            work.remove(0).run();
            ShadowLooper.idleMainLooper();
            assertToast(toasts[t]);
        }
        // Round 0 saved v0.mp4 and round 1 deleted v1.mp4, so one video is saved and none are
        // pending.
        assertEquals(1, new File(ext, "InstaStories").list().length);
        assertArrayEquals(new String[0], pending.list());
    }

    @Test
    public void deleteEmptiesPendingFolderOrSaysNothingToDelete() throws Exception {
        kakarot a = startGranted();
        // No pending file exists yet, so delete must toast noth_del.
        click(a, R.id.blackhole);
        assertToast(R.string.noth_del);
        files("a.mp4", "b.mp4");
        click(a, R.id.blackhole);
        assertToast(R.string.del);
        assertArrayEquals(new String[0], pending.list());
    }

    @Test
    public void instagramButtonOpensTheAppOrToasts() {
        kakarot a = start();
        click(a, R.id.andromeda);
        assertToast(R.string.IG_Not);
        // Registering a MAIN/LAUNCHER activity for this package makes the app appear installed
        // with a launchable entry, so the second click must start that component.
        ComponentName ig = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(ig);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(ig, launcher);
        click(a, R.id.andromeda);
        assertEquals(ig, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void recordButtonGetsConsentStartsAndStopsScreenRecord() {
        kakarot a = startGranted();
        ShadowActivity sa = shadowOf(a);
        // The overlay permission is granted up front so the click goes on to ask for
        // screen-capture consent.
        ShadowSettings.setCanDrawOverlays(true);
        click(a, R.id.live_button);
        ShadowActivity.IntentForResult consent = sa.getNextStartedActivityForResult();
        assertEquals(748, consent.requestCode);
        // Approving consent must start ScreenRecord with the startforeground action and switch the
        // button to its stop text.
        sa.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        Intent service = sa.getNextStartedService();
        assertEquals(ScreenRecord.class.getName(), service.getComponent().getClassName());
        assertEquals("in.callelin.instastories.action.startforeground", service.getAction());
        TextView rec = a.findViewById(R.id.live_button);
        assertEquals(a.getString(R.string.tap_sto_stop), rec.getText().toString());
        // While ScreenRecord reports a recording in progress, a click must only toast and must not
        // stop the service.
        ScreenRecord.isRecording = true;
        click(a, R.id.live_button);
        assertToast(R.string.please_stop_screenrecord);
        assertNull(sa.getNextStoppedService());
        ScreenRecord.isRecording = false;
        // Once recording is off, the click stops the service and the button text returns to
        // rec_live_story.
        click(a, R.id.live_button);
        assertEquals(ScreenRecord.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        assertEquals(a.getString(R.string.rec_live_story), rec.getText().toString());
    }

    @Test
    public void recordButtonOnlyRequestsMissingPermissionsAndDenialResets() {
        kakarot a = start();
        ShadowActivity sa = shadowOf(a);
        sa.getNextStartedActivityForResult(); // asked at start
        // assertNotSame compares object identity, so a different object after the click proves the
        // click made a new permission request.
        Object asked = sa.getLastRequestedPermission();
        click(a, R.id.live_button);
        assertNotSame(asked, sa.getLastRequestedPermission());
        // With permissions missing, the click must not launch any activity for a result.
        assertNull(sa.getNextStartedActivityForResult());
        // The static flags are set directly, so the click skips asking for permissions.
        kakarot.storagePermGranted = kakarot.recordPermGranted = true;
        click(a, R.id.live_button);
        // The overlay permission is not granted yet, so the click must launch an activity for a
        // result with request code 415.
        assertEquals(415, sa.getNextStartedActivityForResult().requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        click(a, R.id.live_button);
        // Cancelling consent must toast grant_permit and start no service.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertToast(R.string.grant_permit);
        assertNull(sa.getNextStartedService());
        // The next click asks for consent again with code 748, so the cancel left the button ready
        // to retry.
        click(a, R.id.live_button);
        assertEquals(748, sa.getNextStartedActivityForResult().requestCode);
    }
}
