/*
 * Lets the user pick a gallery image, preview it, view it turned by a fixed angle, and save what
 * the preview shows as a JPEG. The pick button opens the gallery with request code 498, and
 * onActivityResult turns the returned Uri into a file path kept in imagePath and loads it into
 * previewImage. Each rotate button reloads that same path with a RotateTransformation. The save
 * button works on a background thread: it writes to the storage root, copies the file into
 * InstaStories_upload, renames the copy, deletes the root file and asks the media scanner to index
 * the result.
 */
package in.callelin.instastories;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.d.d.a.j;
import com.b.a.e_2;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class StoryEditorFragment extends Fragment {

    /**
     * Tag for every Log.d call in the save steps.
     */
    private static String TAG = "app";
    Button pickImageButton, saveButton, instagramButton, rotate90Button, rotate180Button, rotate270Button, resetRotationButton;
    ImageView previewImage;
    /**
     * Set only in onActivityResult, so it stays null until a pick succeeds; all four rotate
     * buttons reload the image from this path.
     */
    String imagePath;
    TextView hintText;

    private void launchGalleryPicker() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code 498 must match the check in onActivityResult, or the picked image is
        // ignored.
        startActivityForResult(i, 498);
    }


          @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.goku, container, false);

        pickImageButton = view.findViewById(R.id.button);
        saveButton = view.findViewById(R.id.button8);
        instagramButton = view.findViewById(R.id.button9);
        rotate90Button = view.findViewById(R.id.button10);
        rotate180Button = view.findViewById(R.id.button11);
        rotate270Button = view.findViewById(R.id.button12);
        resetRotationButton = view.findViewById(R.id.button13);

        previewImage = view.findViewById(R.id.imageView2);
        hintText = view.findViewById(R.id.textView41);
        // Keeps the hint drawn above the image view until a successful pick hides it.
        hintText.bringToFront();

        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up the gallery opens only when kakarot.storagePermGranted is set;
                // otherwise permissions are requested and the user has to tap again. Older
                // versions open it directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        if (kakarot.storagePermGranted) {
                            launchGalleryPicker();
                        } else {
                            kakarot.requestStartupPermissions(getActivity());
                        }
                    }
                    else{launchGalleryPicker();}
                }
        });

         // Every rotate button reloads from imagePath with its own fixed angle, so angles do not
         // add up: tapping 90 twice still shows 90, and reset passes 0.
         rotate90Button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 e_2.a(getActivity()).a(imagePath).a(new RotateTransformation(getActivity(), 90)).a(previewImage);
             }
         });

        rotate180Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_2.a(getActivity()).a(imagePath).a(new RotateTransformation(getActivity(), 180)).a(previewImage);
            }
        });

        rotate270Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_2.a(getActivity()).a(imagePath).a(new RotateTransformation(getActivity(), 270)).a(previewImage);
            }
        });

        resetRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_2.a(getActivity()).a(imagePath).a(new RotateTransformation(getActivity(), 0)).a(previewImage);

            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // A null drawable means no image has been loaded yet, so the save is refused with
                // a message.
                if (previewImage.getDrawable() !=null) {
                    TastyToast.makeText(getActivity(), getString(R.string.Please_wait), 0, 5);
                    // Taken now, so the save goes on after the screen is left.
                    final Activity activity = getActivity();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            // The bitmap comes from the drawable previewImage currently shows,
                            // through the cast to j and its b(), so the saved image is whatever
                            // the preview displays.
                            Bitmap imageToSave = ((j) previewImage.getDrawable()).b();
                            // The matrix is never changed, so rotatedBitmap at the createBitmap
                            // call has the same size and pixels as imageToSave.
                            Matrix matrix = new Matrix();
                            boolean canWrite = false;

                            File storagePath = Environment.getExternalStorageDirectory();
                            File myDir = new File(storagePath, "/InstaStories_upload/");

                            // The folder has to exist before the copy into it further down.
                            if (!myDir.exists()) myDir.mkdirs();

                            Random generator = new Random();
                            // n runs from 0 to 99 and is used in both the first and second names;
                            // for example, n = 42 gives Story42.jpg in the root and story42.jpg in
                            // the folder.
                            int n = generator.nextInt(100);
                            String fname = "Story" + n + ".jpg";
                            // This first file goes in the storage root, not in myDir.
                            File file = new File(storagePath, fname);

                            Bitmap rotatedBitmap = Bitmap.createBitmap(imageToSave, 0, 0, imageToSave.getWidth(), imageToSave.getHeight(), matrix, true);

                            //actual saving is done here:
                            try { //first, it is saved in the storage root, hence fname
                                FileOutputStream out = new FileOutputStream(file);
                                // JPEG at quality 100. canWrite becomes true only after close
                                // returns, so an exception at any step leaves it false.
                                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                canWrite = true;
                                Log.d(TAG, "File saved successfully , file name" + file);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A failed write is reported, what it left is deleted, and the copy,
                            // rename and scan steps below are skipped.
                            if (canWrite == false) {

                                // This code runs on a background thread, so the toast is posted to
                                // the UI thread through the activity captured earlier.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TastyToast.makeText(activity, activity.getString(R.string.Error_saving), 1, 3);
                                    }
                                });
                                file.delete();
                                return;
                            }

                            //the image is then copied into the upload folder and renamed there
                            File newFile = new File(storagePath, "/InstaStories_upload/" + "story" + n + ".jpg");

                            try {
                                // A failed copy is only logged, and the rename and delete below
                                // still run.
                                copyFile(file, newFile);
                                Log.d(TAG, "File copied successfully , file " + file + " is copied to " + newFile);
                            } catch (IOException e) {
                                e.printStackTrace();

                            }
                            // The copy gets a time-stamped name: storypic, then the current time
                            // in milliseconds, then .jpg.
                            File to = new File(storagePath, "/InstaStories_upload/" + "storypic" + System.currentTimeMillis() + ".jpg");
                            Log.d(TAG, "File renamed successfully , file " + newFile + " is renamed to " + to);
                            newFile.renameTo(to);

                            // The isFile check stops the delete from running when the root file is
                            // already gone.
                            if (file.isFile()) {
                                file.delete(); //the original in the storage root is no longer needed
                                Log.d(TAG, file + " is being deleted");
                            }
                            //at this stage, only the renamed copy "to" is left.

                            Log.d(TAG, "operation complete, you're only left with one file that is: " + to);
                            Intent pathintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //This intent makes the device recognize the saved image in gallery.
                            Uri uri = Uri.fromFile(to);
                            pathintent.setData(uri); //Sets the data of the intent to the saved file's Uri
                            activity.sendBroadcast(pathintent); //Causes the MediaScannerService to receive the intent.
                            // The ready message is posted to the UI thread after the scan
                            // broadcast has been sent.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TastyToast.makeText(activity, activity.getString(R.string.image_Ready), 0, 1);
                                }
                            });
                        }
                    });

                }
                        else{
                    Toast.makeText(getActivity(), R.string.pls_choose_photo,Toast.LENGTH_SHORT).show();
                }


            }
        });


        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    // getLaunchIntentForPackage returns null when that package is not installed,
                    // so the tap then does nothing. Any exception is swallowed, with the same
                    // result.
                    Intent i = packageManager.getLaunchIntentForPackage("com.instagram.android");
                    if (i != null) {
                        getActivity().startActivity(i);
                    }
                } catch (Exception e) {
                }
            }
        });



         return view;
    }

    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent){
            super.onActivityResult(requestCode, resultCode, intent);

            // The picker result is handled only for its own request code, a confirmed pick and a
            // non-null intent.
            if (requestCode == 498 && resultCode == Activity.RESULT_OK && intent != null) {
                try {
                    Uri selectedImage = intent.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    // Only the DATA column is requested, to get a file path. A null cursor or any
                    // other failure ends in the catch, which shows cant_retrieve.
                    Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    imagePath = c.getString(columnIndex);
                    c.close();
                    // The image loads without rotation. The hint is hidden only when every earlier
                    // step has succeeded.
                    e_2.a(this).a(imagePath).a(previewImage);
                    hintText.setVisibility(View.GONE);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.cant_retrieve, Toast.LENGTH_LONG).show();
                }
            }


        }


    /**
     * Copies src to dst in 1024-byte chunks and passes any IOException to the caller. The nested
     * finally blocks close the output and then the input, even when a read or write throws.
     */
    public void copyFile (File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. A buffer of this size
                // never reads 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Rotates each loaded bitmap by the angle given at construction; it is used by the rotate
     * buttons.
     */
    public class RotateTransformation extends com.b.a.d.d.a.d {
        private float degrees = 0;

        public RotateTransformation(Context context, float degrees) {
            super(context);
            this.degrees = degrees;
        }

        @Override
        protected Bitmap a(com.b.a.d.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The pool, outWidth and outHeight arguments are not used. With filtering on, a
            // 400x300 bitmap turned by 90 comes back as 300x400.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public String a() {
            // Builds a separate string for each angle; degrees is a float, so 90 gives
            // "rotate90.0".
            return "rotate" + degrees;
        }
    }


}
