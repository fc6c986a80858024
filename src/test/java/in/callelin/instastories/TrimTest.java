/*
 * Tests the trim tab of kakarot and the champa trimming activity under Robolectric, reading
 * results with the mp4parser library. It covers picking a video, trimming it into
 * InstaStories_upload with a media scan, and the prompt that opens the com.instagram.android
 * launcher afterwards. It also covers error toasts and the floating button that empties the upload
 * folder. The trim finishes off the main thread, so awaitToast polls the main looper until a toast
 * appears. kakarot.storagePermGranted is static and is set and put back inside a test, as this
 * class has no @After.
 */
package in.callelin.instastories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    /**
     * The folder the trimmer writes into and the floating button empties.
     */
    private final File upload = MediaTest.ext("InstaStories_upload");

    private kakarot trimTab(boolean storage) {
        // Opens tab 2. When storage is false, RECORD_AUDIO is passed twice, so write permission is
        // left out.
        return MediaTest.open(2, storage ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                : Manifest.permission.RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    private static View find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // The flag 3 combines FIND_VIEWS_WITH_TEXT and FIND_VIEWS_WITH_CONTENT_DESCRIPTION, so
        // views such as the "Start" seek bar can be found by their description. The first match is
        // returned, or null when there is none.
        activity.getWindow().getDecorView().findViewsWithText(views, text, 3);
        return views.isEmpty() ? null : views.get(0);
    }

    private static String awaitToast() throws InterruptedException {
        // Waits at most 400 × 50 ms, 20 s, and idles the main looper each round so a toast posted
        // from the trimming thread gets shown; the result is null if none came.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static double seconds(File movie) throws Exception {
        try (IsoFile iso = new IsoFile(movie.getPath())) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // Duration in timescale units divided by the timescale gives seconds, for example 3000
            // / 1000 = 3.0.
            return (double) header.getDuration() / header.getTimescale();
        }
    }

    private static AlertDialog confirmDelete(kakarot activity) {
        // The floating button opens a confirm dialog; pressing its positive button starts the
        // delete, and idling runs what that posts.
        activity.findViewById(R.id.subFloating2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pickedVideoIsTrimmedIntoUploadFolder() throws Exception {
        File source = MediaTest.ext("clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/trim.mp4")) {
            // The bundled 3-second trim.mp4 resource is copied to external storage so the picker
            // can return its file URI.
            Files.copy(in, source.toPath());
        }
        kakarot activity = trimTab(true);
        activity.findViewById(R.id.button14).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is launched with request code 1, wrapped in a chooser.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Returning the file URI must make the activity open the trimmer with the file's path in
        // EXTRA_VIDEO_PATH.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(source.getPath(), open.getStringExtra("EXTRA_VIDEO_PATH"));

        ComponentName instagram = new ComponentName("com.instagram.android", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        champa trimmer = Robolectric.buildActivity(champa.class, open).setup().get();
        ((SeekBar) find(trimmer, "Start")).setProgress(1500);
        find(trimmer, "Save").performClick();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(trimmer.getString(R.string.vid_ready_for), awaitToast());

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be a media scan of the trimmed file, whose path is read from the
        // scan's data.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File out = new File(scan.getData().getPath());
        assertEquals(upload, out.getParentFile());
        // The output keeps both of the source's tracks.
        assertEquals(2, MovieCreator.build(out.getPath()).getTracks().size());
        // The cut begins at the key frame before 1.5 s, the one at 1 s, of the 3 s source.
        assertEquals(3, seconds(source), 0.05);
        assertEquals(2, seconds(out), 0.05);

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(trimmer.getString(R.string.vid_ready_for_igstory), shadowOf(ask).getMessage());
        // Accepting the prompt must open the registered launcher component and finish the trimmer.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(instagram, shadowOf(trimmer).getNextStartedActivity().getComponent());
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void trimErrorIsToastedAndCancelFinishes() throws Exception {
        File missing = MediaTest.ext("missing.mp4");
        // The path names a file that was never created, so the trim must fail.
        champa trimmer = Robolectric.buildActivity(champa.class,
                new Intent().putExtra("EXTRA_VIDEO_PATH", missing.getPath())).setup().get();
        find(trimmer, "Save").performClick();
        // The error toast must begin with the failing path, and the trimmer stays open until
        // Cancel.
        assertTrue(awaitToast().startsWith(missing.getPath()));
        assertFalse(trimmer.isFinishing());
        find(trimmer, "Cancel").performClick();
        assertTrue(trimmer.isFinishing());

        kakarot activity = trimTab(true);
        activity.findViewById(R.id.button14).performClick();
        // The chooser launched for a result is also recorded as a started activity, so it can be
        // read back here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A successful result with no data must toast cant_retrieve and open no trimmer.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.cant_retrieve), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fabEmptiesUploadFolder() throws Exception {
        new File(upload, "sub").mkdirs();
        new File(upload, "a.mp4").createNewFile();
        new File(upload, "b.jpg").createNewFile();
        confirmDelete(trimTab(true));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Only the files are deleted; the subfolder stays.
        assertArrayEquals(new String[]{"sub"}, upload.list());
    }

    @Test
    public void fabAsksPermissionOrFindsNothing() throws Exception {
        upload.mkdirs();
        File clip = new File(upload, "a.mp4");
        clip.createNewFile();
        kakarot activity = trimTab(false);
        // Kept to compare by identity: a different object after the confirm means a new permission
        // request was made.
        Object startupRequest = shadowOf(activity).getLastRequestedPermission();
        confirmDelete(activity);
        assertNotSame(startupRequest, shadowOf(activity).getLastRequestedPermission());
        // Without storage permission the confirm asks for it instead of deleting, so the file
        // stays and nothing is toasted.
        assertTrue(clip.exists());
        assertNull(ShadowToast.getLatestToast());

        // With the flag forced on, the two confirms below find first an empty folder and then no
        // folder; each must toast "Nothing to delete", two toasts in all.
        kakarot.storagePermGranted = true;
        clip.delete();
        confirmDelete(activity);
        upload.delete();
        confirmDelete(activity);
        // Put back by hand because the flag is static and this class has no @After.
        kakarot.storagePermGranted = false;
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Nothing to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewStoriesShowsBannerUntilTapped() {
        kakarot activity = trimTab(false);
        activity.findViewById(R.id.button3).performClick();
        String text = activity.getString(R.string.all_stories);
        // Tapping the banner must remove it, so no view with that text is left.
        find(activity, text).performClick();
        assertNull(find(activity, text));
    }
}
