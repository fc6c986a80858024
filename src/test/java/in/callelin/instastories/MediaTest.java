/*
 * Robolectric tests of the media screens, reached through kakarot's tabs, using real files under
 * external storage. They cover the Saved list and its multi-choice mode with share and delete, the
 * video player with and without premium, and picking, rotating and saving a story image through a
 * fake media provider. They also cover the messages for a missing folder, an unreadable thumbnail,
 * an empty pick and saving with no picture. The static picked path is what the fake provider
 * returns, so it must be set before pick() runs.
 */
package in.callelin.instastories;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ActionMode;
import android.view.View;
import android.widget.*;

import com.b.a.d.d.a.j;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * null makes the fake provider's cursor empty.
     */
    static String picked;

    static File ext(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static kakarot open(int tab) {
        return open(tab, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Permissions are granted before the activity is built, so its onCreate already sees them.
     * Idling the main looper at the end runs anything the tab posted before the caller looks at
     * views.
     */
    static kakarot open(int tab, String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        kakarot a = Robolectric.buildActivity(kakarot.class).setup().get();
        a.getActionBar().selectTab(a.getActionBar().getTabAt(tab));
        a.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Makes an empty file under InstaStories, creating the folder first if needed.
     */
    static File video(String name) throws Exception {
        File f = ext("InstaStories/" + name);
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    @Test
    public void savedListShowsNamesAndThumbnailsAndTapPlays() throws Exception {
        String path = video("a.mp4").getPath();
        // Registers an 8x4 frame at time 0 for this path, so the row's thumbnail can be checked by
        // its width of 8.
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        kakarot a = open(1);
        ListView list = a.findViewById(R.id.listView);
        View row = list.getChildAt(0);
        assertEquals("a.mp4", ((TextView) row.findViewById(R.id.FilePath)).getText().toString());
        assertEquals(8, ((j) ((ImageView) row.findViewById(R.id.Thumbnail)).getDrawable()).b().getWidth());
        // With a file in the folder, textView42 stays invisible; the missing-folder test expects
        // it visible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textView42).getVisibility());
        // Tapping row 0 must start Video_player with the file path in the "vid" extra.
        list.performItemClick(row, 0, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Video_player.class.getName(), i.getComponent().getClassName());
        assertEquals(path, i.getStringExtra("vid"));
        // Checking a row starts the action mode, and switching to tab 0 must leave
        // activeActionMode null.
        list.setItemChecked(0, true);
        a.getActionBar().selectTab(a.getActionBar().getTabAt(0));
        assertNull(VideoListFragment.activeActionMode);
    }

    @Test
    public void longPressSelectsSharesOneAndDeletesChecked() throws Exception {
        File v1 = video("a.mp4"), v2 = video("b.mp4");
        kakarot a = open(1);
        ListView list = a.findViewById(R.id.listView);
        // The subtitle counts the checked rows. Share is visible only while exactly one row is
        // checked: hidden at 2, shown again at 1.
        list.setItemChecked(0, true);
        ActionMode mode = VideoListFragment.activeActionMode;
        assertEquals("1 item selected", mode.getSubtitle());
        list.setItemChecked(1, true);
        assertEquals("2 items selected", mode.getSubtitle());
        assertFalse(mode.getMenu().findItem(R.id.sharepics).isVisible());
        list.setItemChecked(1, false);
        assertTrue(mode.getMenu().findItem(R.id.sharepics).isVisible());
        mode.getMenu().performIdentifierAction(R.id.sharepics, 0);
        // The started intent carries the send intent in its EXTRA_INTENT extra.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the file URI of the one checked row, built from the
        // InstaStories folder and the row's text.
        assertEquals(Uri.fromFile(ext("InstaStories/" + list.getItemAtPosition(0))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        // The mode is read again from the static field rather than reusing mode. Confirming with
        // the positive button must remove both files.
        VideoListFragment.activeActionMode.getMenu().performIdentifierAction(R.id.deletepics, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(v1.exists() || v2.exists());
    }

    @Test
    public void videoPlayerPlaysPathAndDropsAdOnlyForPremium() {
        // The player takes its path from the "vid" extra and must set it on the video view and
        // start it.
        Intent i = new Intent().putExtra("vid", "/sdcard/x.mp4");
        Activity a = Robolectric.buildActivity(Video_player.class, i).setup().get();
        ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.videoView));
        assertEquals("/sdcard/x.mp4", v.getVideoPath());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        assertNotNull(a.findViewById(R.id.VidplayerAD));
        // premium is static, so the finally block resets it even if the assertion fails, keeping
        // the ad view for later tests.
        kakarot.premium = true;
        try {
            a = Robolectric.buildActivity(Video_player.class, i).setup().get();
            assertNull(a.findViewById(R.id.VidplayerAD));
        } finally {
            kakarot.premium = false;
        }
    }

    static Bitmap preview(Activity a) {
        // The preview's bitmap is reached through j.b(), so widths can be compared after each
        // step.
        return ((j) ((ImageView) a.findViewById(R.id.imageView2)).getDrawable()).b();
    }

    @Test
    public void storyImagePickedRotatedAndSavedAsJpeg() throws Exception {
        File pic = ext("pic.jpg");
        FileOutputStream out = new FileOutputStream(pic);
        // The source picture is 40 wide and 20 high.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        picked = pic.getPath();
        kakarot a = pick();
        assertEquals(40, preview(a).getWidth());
        assertEquals(View.GONE, a.findViewById(R.id.textView41).getVisibility());
        int[] buttons = {R.id.button11, R.id.button12, R.id.button13, R.id.button10};
        // The widths after each click, in order, are 40, 20, 40, 20. The final state is 20 wide
        // and 40 high, which the saved JPEG must match.
        int[] widths = {40, 20, 40, 20};
        for (int b = 0; b < 4; b++) {
            a.findViewById(buttons[b]).performClick();
            assertEquals(widths[b], preview(a).getWidth());
        }
        a.findViewById(R.id.button8).performClick();
        String ready = a.getString(R.string.image_Ready);
        // Polls up to 100 times at 50 ms (about 5 s) for the image_Ready toast, idling the main
        // looper each time so the save's completion can post.
        for (int t = 0; t < 100 && !ready.equals(ShadowToast.getTextOfLatestToast()); t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        File[] saved = ext("InstaStories_upload").listFiles();
        assertEquals(1, saved.length);
        // The name must be storypic followed by digits and .jpg. The next line also checks a fixed
        // second byte of the file.
        assertTrue(saved[0].getName().matches("storypic\\d+\\.jpg"));
        assertEquals((byte) 0xD8, java.nio.file.Files.readAllBytes(saved[0].toPath())[1]);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(20, jpeg.getWidth());
        assertEquals(40, jpeg.getHeight());

        java.util.List<Runnable> work = new java.util.ArrayList<>();
        // AsyncTask work is queued in a list instead of run, so the save starts only after tab 0
        // has replaced the screen. The serial executor is restored in finally so later tasks run
        // normally.
        AsyncTask.setDefaultExecutor(work::add);
        try { // the save goes on after the screen is left
            a.findViewById(R.id.button8).performClick();
            a.getActionBar().selectTab(a.getActionBar().getTabAt(0));
            a.getFragmentManager().executePendingTransactions();
            work.get(0).run();
        } finally {
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        ShadowLooper.idleMainLooper();
        // The second save must still write its file and show the toast even though its screen was
        // left.
        assertEquals(2, ext("InstaStories_upload").list().length);
        assertEquals(ready, ShadowToast.getTextOfLatestToast());
    }

    /** Opens Story image, picks through the gallery, and gets back the test provider's row. */
    static kakarot pick() {
        // Fake provider for the "media" authority. It answers any query with a cursor over the
        // requested columns, holding one row with picked, or no rows when picked is null.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                if (picked != null) c.addRow(new Object[] {picked});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        kakarot a = open(3);
        a.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The gallery pick must be started with request code 498.
        assertEquals(498, r.requestCode);
        // The returned URI uses the media authority, so the screen's query reaches the fake
        // provider above.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        return a;
    }

    @Test
    public void missingFolderUnloadableThumbNoPictureAndFailingCursorAreReported() {
        // Expects no InstaStories files at this point, so the empty-folder text is visible.
        assertEquals(View.VISIBLE, open(1).findViewById(R.id.textView42).getVisibility());
        // A subfolder is listed as a row whose thumbnail cannot be loaded, so it must show the
        // stat_notify_error icon.
        ext("InstaStories/sub").mkdirs();
        View row = ((ListView) open(1).findViewById(R.id.listView)).getChildAt(0);
        Drawable thumb = ((ImageView) row.findViewById(R.id.Thumbnail)).getDrawable();
        assertEquals(android.R.drawable.stat_notify_error, shadowOf(thumb).getCreatedFromResId());
        // An empty cursor must produce the could-not-read toast, and saving without a chosen
        // picture must produce the choose-a-photo toast.
        picked = null;
        kakarot a = pick();
        assertEquals("Could not read the chosen file", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button8).performClick();
        assertEquals("Please choose a photo first", ShadowToast.getTextOfLatestToast());
    }
}
