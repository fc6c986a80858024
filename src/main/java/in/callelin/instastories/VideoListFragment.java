/*
 * Lists the files in a folder under external storage, each row showing its name and a thumbnail,
 * and lets the user play, share or delete them. onCreateView and onResume both read the folder,
 * fill fileNames and wrap it in a new VideoAdapter, so list positions index straight into
 * fileNames. Every full path is rebuilt by joining the external storage root, the loc_new string
 * and a file name. A tap opens Video_player with the chosen path, and long-press selection runs
 * MultiChoiceCallback, which shares or deletes the checked rows and publishes its ActionMode
 * through the static activeActionMode.
 */
package in.callelin.instastories;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.e_2;
import com.b.a.h.b.j;

import java.io.File;
import java.util.ArrayList;

public class VideoListFragment extends Fragment {

    ListView listView;
    ArrayAdapter adapter;
    File folder;
    TextView emptyText;
    String clickedPath;
    String lastFilePath;
    /**
     * Shared by all getView calls; each call reassigns it before use, so it only refers to the row
     * currently being bound.
     */
    ViewHolder holder;
    /**
     * Names in the order listFiles returned them; adapter rows, tap positions and checked
     * positions all index this list, so it must be replaced together with the adapter.
     */
    ArrayList<String> fileNames;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, so it tells whether a
     * selection mode is open; being static, it can be read without a fragment instance.
     */
    public static ActionMode activeActionMode = null;
    /**
     * Kept so onItemCheckedStateChanged can show or hide the share item after the mode has
     * started.
     */
    Menu contextMenu;

    public VideoListFragment() {
        // Required empty public constructor
    }


    // Inflates the layout and fills the list with the saved videos
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.venasaur, container, false);
        listView = view.findViewById(R.id.listView);
        emptyText = view.findViewById(R.id.textView42);

        // A long-press starts a contextual action mode driven by MultiChoiceCallback instead of a
        // plain single choice.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceCallback());
        folder = new File(Environment.getExternalStorageDirectory(), getActivity().getString(R.string.loc_new));
        // A folder that exists but is empty matches neither inner branch, so no adapter is set and
        // emptyText keeps its layout visibility.
        if (folder.isDirectory()) {
            String[] entries = folder.list();
            if (entries == null) {
                emptyText.setVisibility(View.VISIBLE);
            } else if (entries.length > 0) {
                // The plain concatenation of root, loc_new and name is a path inside folder only
                // if loc_new starts and ends with a separator, since folder itself is built with
                // File(parent, child).
                fileNames = listFileNames(Environment.getExternalStorageDirectory().getPath() +  getString(R.string.loc_new));
                adapter = new VideoAdapter(getActivity(),R.layout.chikorita,fileNames);
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter wraps fileNames, so the item at position is the same name as
                // fileNames.get(position) and clickedPath ends up equal to path.
                clickedPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + getActivity().getString(R.string.loc_new) + parent.getItemAtPosition(position).toString();

                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + getActivity().getString(R.string.loc_new) + fileNames.get(position);

                // VideoAdapter reads lastFilePath only when it is constructed, so this value
                // affects adapters built afterwards, such as the one onResume() builds, and is null
                // before the first tap.
                lastFilePath = path;
                Intent intent = new Intent(getActivity(), Video_player.class);
                // Video_player receives the full file path under the extra key "vid".
                intent.putExtra("vid",path);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Returns bare entry names without the directory, in listFiles order; an empty directory gives
     * null rather than an empty list, and both callers reach it only after folder.list() reported
     * entries.
     */
    public ArrayList<String> listFileNames(String filePath) {

        ArrayList<String> newVals = new ArrayList<>();
        File files = new File(filePath);

        File[] fileArray = files.listFiles();

        if (fileArray.length == 0) {
            newVals = null;
        } else {
            for (int i = 0; i < fileArray.length; i++)
                newVals.add(fileArray[i].getName());
        }
        return newVals;
    }


    // Reloads the list when the fragment comes back
    @Override
    public void onResume() {
        super.onResume();
        // folder is assigned in onCreateView, which the fragment lifecycle runs before onResume,
        // so it is set here.
        if (folder.isDirectory()) {
            String[] entries = folder.list();
            // An emptied folder drops the old rows too.
            if (entries == null || entries.length == 0) {
                listView.setAdapter(null);
                emptyText.setVisibility(View.VISIBLE);
            } else if (entries.length > 0) {
                fileNames = listFileNames(Environment.getExternalStorageDirectory().getPath() + getString(R.string.loc_new));
                // A fresh adapter is built on every resume, so files added or removed while away
                // appear, and its thumbnailRequest picks up the current lastFilePath.
                adapter = new VideoAdapter(getActivity(),R.layout.chikorita,fileNames);
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } else {
            listView.setAdapter(null);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Caches the two row views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView filePath;
    }

    /**
     * Binds each row from fileNames by position rather than from its own item list, which is the
     * same list it was constructed with.
     */
    public class VideoAdapter extends ArrayAdapter<String> {

        /**
         * Built once per adapter from lastFilePath at construction time and then handed to the
         * request chain of every row.
         */
        final com.b.a.a_2<String> thumbnailRequest = e_2.b(getContext()).a(lastFilePath);

        public VideoAdapter(Context context, int resource, ArrayList<String> rowItems) {
            super(context, resource, rowItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder attached; otherwise the holder is read back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.chikorita, parent, false);
                holder = new ViewHolder();
                holder.filePath = convertView.findViewById(R.id.FilePath);
                holder.thumbnail = convertView.findViewById(R.id.Thumbnail);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row starts a chain on e_2 with the Uri of its own file and ends by passing
            // holder.thumbnail, with thumbnailRequest and the platform stat_notify_error drawable
            // supplied along the way.
            e_2
                    .b(getContext())
                    .a(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + getString(R.string.loc_new) + fileNames.get(position))))
                    .a()
                    .a(new com.b.a.h.d<Uri, com.b.a.d.d.b.b_2>() {
                        // Both callbacks of this listener do nothing beyond returning false.
                        @Override
                        public boolean a(Exception e, Uri model, j<com.b.a.d.d.b.b_2> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean a(com.b.a.d.d.b.b_2 resource, Uri model, j<com.b.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .a(thumbnailRequest)
                    .a(android.R.drawable.stat_notify_error)
                    .a(holder.thumbnail);


            // The label is the bare file name, not the full path.
            holder.filePath.setText(fileNames.get(position));
            return convertView;
        }
    }


    public class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(R.string.sel_item);
            mode.setSubtitle(R.string.item_sel);
            getActivity().getMenuInflater()
                    .inflate(R.menu.menu_contextual, menu);
            // The menu is stored because the check-state callback receives only the mode, not the
            // menu.
            contextMenu = menu;
            activeActionMode = mode;
            return true;
        }

        /**
         * Every branch returns false, and both share and delete finish the mode themselves, share
         * at once and delete from the dialog buttons.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.sharepics) {

                // The array can keep entries whose value is false after a row is unchecked, so
                // valueAt filters those out before keyAt gives the list position.
                SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                for (int i = 0; i < sparseBooleanArray.size(); i++) {
                    if (sparseBooleanArray.valueAt(i)) {
                        int key = sparseBooleanArray.keyAt(i);
                        if (sparseBooleanArray.get(key)) {
                            String name = fileNames.get(key);

                            String enteredPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + getString(R.string.loc_new)
                                    + name;
                            Log.d("mess", enteredPath);
                            Uri imageUri = Uri.parse("file://" + enteredPath);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent.setType("video/*");
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
                        }
                    }
                }
                // Finishing the mode triggers onDestroyActionMode, which clears activeActionMode.
                mode.finish();
            } else if (item.getItemId() == R.id.deletepics) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getString(R.string.delete));
                builder.setMessage(getString(R.string.are_U_sure));

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // From API 23 the delete runs only when kakarot.storagePermGranted is
                        // true; otherwise kakarot.requestStartupPermissions is called and the mode
                        // stays open. Older versions run the same loop without that check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (kakarot.storagePermGranted == true) {
                                SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                                for (int i = 0; i < sparseBooleanArray.size(); i++) {
                                    if (sparseBooleanArray.valueAt(i)) {
                                        int key = sparseBooleanArray.keyAt(i);
                                        if (sparseBooleanArray.get(key)) {
                                            String name = fileNames.get(key);

                                            String enteredPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + getString(R.string.loc_new)
                                                    + name;
                                            Log.d("mess", enteredPath);
                                            File file = new File(enteredPath);
                                            if (file.exists()) {
                                                file.delete();
                                                // recreate is called once for each checked file that
                                                // existed before its delete call, and the list is
                                                // rebuilt from the folder when the fragment comes
                                                // back.
                                                getActivity().recreate();
                                            }
                                        }
                                    }
                                }
                                // fileNames itself is not changed here; removed rows drop out when
                                // the list is rebuilt from the folder.
                                adapter.notifyDataSetChanged();
                                mode.finish();
                                dialog.dismiss();
                            } else
                                kakarot.requestStartupPermissions(getActivity());
                        } else {
                            SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                                if (sparseBooleanArray.valueAt(i)) {
                                    int key = sparseBooleanArray.keyAt(i);
                                    if (sparseBooleanArray.get(key)) {
                                        String name = fileNames.get(key);

                                        String enteredPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + getString(R.string.loc_new)
                                                + name;
                                        Log.d("mess", enteredPath);
                                        File file = new File(enteredPath);
                                        if (file.exists()) {
                                            file.delete();
                                            getActivity().recreate();
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            mode.finish();
                            dialog.dismiss();
                        }
                    }
                });

                // The negative button closes both the dialog and the mode without touching any
                // file.
                builder.setNegativeButton(getString(R.string.np), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mode.finish();
                    }
                });

                builder.show();
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // Zero checked rows end the mode, exactly one shows share with the single-item
            // subtitle, and more hide share; checking a second row, for example, sets the subtitle
            // to "2 " plus items_multiple_sel.
            MenuItem item = contextMenu.findItem(R.id.sharepics);
            int checkedItemsCount = listView.getCheckedItemCount();
            switch (checkedItemsCount) {

                case 0:
                    mode.finish();
                    item.setVisible(false);
                    break;
                case 1:
                    mode.setSubtitle(R.string.item_sel);
                    item.setVisible(true);
                    break;
                default:
                    mode.setSubtitle("" + checkedItemsCount + " " + getString(R.string.items_multiple_sel));
                    item.setVisible(false);
                    break;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the static lets other code see that no selection mode is open any more.
            activeActionMode = null;
        }
    }


}
