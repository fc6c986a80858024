/*
 * Robolectric tests of kakarot. They check that each of the five tabs puts its screen's key view
 * in the window, and that startup asks for storage and microphone while the callback sets the
 * static flags. They also check that the button on the fifth screen opens a dialog which its
 * button2 closes.
 */
package in.callelin.instastories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KakarotTest {

    @Test
    public void startShowsFiveScreensAsTabs() {
        kakarot activity = Robolectric.buildActivity(kakarot.class).setup().get();
        ActionBar bar = activity.getActionBar();
        assertEquals(5, bar.getTabCount());
        // There is one view id per tab, in tab order. The test checks only that each is present.
        int[] views = {R.id.live_button, R.id.listView, R.id.button14, R.id.imageView2, R.id.mrpopo};
        for (int t = 0; t < 5; t++) {
            bar.selectTab(bar.getTabAt(t));
            // Selecting a tab only queues the fragment transaction, and running pending
            // transactions makes its views findable right away.
            activity.getFragmentManager().executePendingTransactions();
            assertNotNull(activity.findViewById(views[t]));
        }
    }

    @Test
    public void startAsksForStorageAndMicrophoneAndTheResultSetsTheFlags() {
        kakarot activity = Robolectric.buildActivity(kakarot.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE, audio = Manifest.permission.RECORD_AUDIO;
        assertArrayEquals(new String[]{storage, audio}, asked);
        // Robolectric grants nothing by default, so onCreate sees neither permission and both
        // flags start false.
        assertFalse(kakarot.storagePermGranted || kakarot.recordPermGranted);

        // The arrays match by name: storage granted and audio denied must give true and false.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(kakarot.storagePermGranted);
        assertFalse(kakarot.recordPermGranted);

        // With both granted up front, a new activity's onCreate must set both flags itself,
        // without any callback.
        shadowOf(activity.getApplication()).grantPermissions(storage, audio);
        Robolectric.buildActivity(kakarot.class).setup();
        assertTrue(kakarot.storagePermGranted && kakarot.recordPermGranted);
        // The flags are static, so they are reset here to keep later tests in this process from
        // starting with true.
        kakarot.storagePermGranted = kakarot.recordPermGranted = false;
    }

    @Test
    public void infoButtonOpensDialogAndButton2ClosesIt() {
        kakarot activity = Robolectric.buildActivity(kakarot.class).setup().get();
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(4));
        activity.getFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.mrpopo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.button2)).performClick();
        // The main looper is idled so that anything the click posted runs before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
