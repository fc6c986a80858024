/*
 * Launcher activity that, on create, records in static flags whether write-storage and
 * record-audio are already held and asks for any that are missing. It then adds five action-bar
 * tabs, each carrying its fragment as the tab tag. The permission callback updates the same flags.
 * Selecting a tab first finishes any action mode held in VideoListFragment.activeActionMode, then
 * swaps the tab's fragment into the content view.
 */
package in.callelin.instastories;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Launcher: asks for storage and microphone permission and shows the five screens as action-bar
 * tabs, one fragment at a time in the content view.
 */
public class kakarot extends Activity implements ActionBar.TabListener {

    /** No purchase code exists, so this stays false (unpaid) in the app. */
    static boolean premium;
    /**
     * These are static, so one value is shared by every kakarot instance in the process. They are
     * package-visible, which lets the tests read and reset them directly.
     */
    static boolean storagePermGranted, recordPermGranted;

    /**
     * The order is storage, then audio, and KakarotTest asserts exactly this array.
     */
    private static final String[] STARTUP_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Runtime requests exist only from API 23 (M); below that, nothing is asked. Request code 1 is
     * not checked by onRequestPermissionsResult, which matches results by permission name instead.
     */
    static void requestStartupPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(STARTUP_PERMISSIONS, 1);
        }
    }

    /**
     * Opens the system settings screen where the user can allow this package to draw over other
     * apps, started for a result with code 415.
     */
    static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 415);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both permissions are checked before asking, so the request is skipped only when both are
        // already held. If either is missing, both are requested.
        storagePermGranted = isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recordPermGranted = isGranted(Manifest.permission.RECORD_AUDIO);
        if (!storagePermGranted || !recordPermGranted) {
            requestStartupPermissions(this);
        }

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab positions 0 to 4 follow this order, and the tests select tabs by index. Each
        // fragment instance is made once here and reused on every later selection through the tab
        // tag.
        addTab(actionBar, R.string.tab_record, new RecordFragment());
        addTab(actionBar, R.string.tab_saved, new VideoListFragment());
        addTab(actionBar, R.string.tab_trim, new VideoSelectFragment());
        addTab(actionBar, R.string.tab_story, new StoryEditorFragment());
        addTab(actionBar, R.string.tab_info, new InfoFragment());
    }

    private boolean isGranted(String permission) {
        // Below M this returns true without asking the system, because those permissions are
        // granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void addTab(ActionBar actionBar, int title, Fragment screen) {
        actionBar.addTab(actionBar.newTab().setText(title).setTag(screen).setTabListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are matched by permission name, not by position, so the order of the arrays
        // doesn't matter and unknown names are ignored. grantResults must be at least as long as
        // permissions.
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                storagePermGranted = granted;
            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                recordPermGranted = granted;
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A selection begun on the Saved screen ends when another screen is shown.
        if (VideoListFragment.activeActionMode != null) {
            VideoListFragment.activeActionMode.finish();
        }
        // replace drops whatever fragment is in android.R.id.content. The action bar commits ft
        // after this callback returns, so it is not committed here.
        ft.replace(android.R.id.content, (Fragment) tab.getTag());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
