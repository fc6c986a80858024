/*
 * Lets the user pick a video to trim and clear the InstaStories_upload folder, which the image
 * editor also saves into. The pick button goes through an API-level and permission check, then
 * opens a system chooser with request code 1. onActivityResult passes the returned Uri to
 * openTrimmer, which starts champa with the value from b_2.a as EXTRA_VIDEO_PATH. The delete
 * button first asks for confirmation and then removes the plain files in the folder, checking
 * kakarot.storagePermGranted on API 23 and up.
 */
package in.callelin.instastories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;

public class VideoSelectFragment extends Fragment {


    FloatingActionButton deleteFab;

    Button pickVideoButton, viewStoriesButton;

    private void launchVideoPicker() {

        Intent in = new Intent();
        // setTypeAndNormalize needs API 16; below that the intent has no MIME filter, but the pick
        // button never calls this method there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            in.setTypeAndNormalize("video/*");
        }
        in.setAction(Intent.ACTION_GET_CONTENT);
        // With CATEGORY_OPENABLE, the chooser offers only content that can be opened as a stream.
        in.addCategory(Intent.CATEGORY_OPENABLE);

        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(Intent.createChooser(in, getString(R.string.sel_vid)), 1);
    }

    private void openTrimmer(Uri selectedUri){
        Intent intent = new Intent(getActivity(), champa.class);
        // The trimmer gets the value from b_2.a for the Uri, not the Uri itself.
        intent.putExtra("EXTRA_VIDEO_PATH", life.knowledge4.videotrimmer.b.b_2.a(getActivity(), selectedUri));
        startActivity(intent);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.blackgoku, container, false);

        deleteFab = view.findViewById(R.id.subFloating2);
        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is deleted until the positive button is pressed; the negative button
                // only closes the dialog.
                final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                deleteDialog.setMessage(R.string.sure_u_want);
                deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                deleteDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On API 23 and up, files are deleted only when kakarot.storagePermGranted
                        // is set; otherwise permissions are requested and the user has to confirm
                        // again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (kakarot.storagePermGranted) {
                                File myDir = new File(Environment.getExternalStorageDirectory(), "/InstaStories_upload/");

                                // A missing folder, or a path that is not a directory, is reported
                                // as nothing to delete.
                                if (!myDir.isDirectory()) {
                                    TastyToast.makeText(getActivity(), getString(R.string.noth_del), 0, 4);

                                } else if (myDir.isDirectory() && myDir.exists()) {
                                    File[] files = myDir.listFiles();

                                    // listFiles returns null on an I/O error, and then no message
                                    // is shown at all.
                                    if (files != null) {
                                        for (int i = 0; i < files.length; i++) {
                                            // Only plain files are deleted; subdirectories and
                                            // their contents stay.
                                            if (files[i].isFile()) {
                                                files[i].delete();
                                            }
                                        }
                                        // The message depends on how many entries listFiles
                                        // returned, subdirectories included, not on how many
                                        // deletes succeeded.
                                        if (files.length <= 0) {
                                            TastyToast.makeText(getActivity(), getString(R.string.noth_del), 0, 4);
                                        }
                                        if (files.length >= 1) {
                                            TastyToast.makeText(getActivity(), getString(R.string.del), 0, 1);
                                        }
                                    }
                                }
                            } else {
                                kakarot.requestStartupPermissions(getActivity());
                            }
                        } else {


                            // Below API 23 the same steps run without a permission check.
                            File myDir = new File(Environment.getExternalStorageDirectory(), "/InstaStories_upload/");

                            if (!myDir.isDirectory()) {
                                TastyToast.makeText(getActivity(), getString(R.string.noth_del), 0, 4);

                            } else if (myDir.isDirectory() && myDir.exists()) {
                                File[] files = myDir.listFiles();

                                if (files != null) {
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].isFile()) {

                                            //deleting all the files inside "InstaStories_upload" folder
                                            files[i].delete();
                                        }
                                    }
                                    if (files.length <= 0) {
                                        TastyToast.makeText(getActivity(), getString(R.string.noth_del), 0, 4);
                                    }
                                    if (files.length >= 1) {
                                        TastyToast.makeText(getActivity(), getString(R.string.del), 0, 1);
                                    }
                                }
                            }
                        }
                    }
                });

                AlertDialog alertforDelete = deleteDialog.create();
                alertforDelete.show();
                //Dialog modifications:
                alertforDelete.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                alertforDelete.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }
        });


        pickVideoButton = view.findViewById(R.id.button14);
        viewStoriesButton = view.findViewById(R.id.button3);

        pickVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 16 only the not-possible message is shown. From 16 to 22 the picker
                // opens directly, and from 23 on it also needs kakarot.storagePermGranted.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        if (kakarot.storagePermGranted) {
                            launchVideoPicker();
                        }
                    else{
                        kakarot.requestStartupPermissions(getActivity());
                    }
                    }
                    else{launchVideoPicker();}
                else
                    TastyToast.makeText(getActivity(), getString(R.string.sorry_notpossible), 0, 3);


            }
        });

        viewStoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                com.e.a.a_2.a(getActivity()).a().b(R.string.all_stories).b();
            }
        });


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a confirmed result for request code 1. A null Uri shows cant_retrieve
        // instead of opening the trimmer.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri selectedUri = data.getData();
            if (selectedUri != null) {
                openTrimmer(selectedUri);
            } else {
                Toast.makeText(getActivity(), R.string.cant_retrieve, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
