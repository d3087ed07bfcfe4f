package com.drasalin.hiboy.dialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;

/**
 * Avatar source chooser. Camera results come back as request 11001 with the photo at fileName, gallery picks as 11002.
 */
public class Dialog_A_SelectPhoto extends Dialog_A_TextChooser {

    public static final int REQUEST_CAMERA = 11001;
    public static final int REQUEST_GALLERY = 11002;

    /**
     * Path of the file the camera writes the last photo to.
     */
    public static String fileName;

    public Dialog_A_SelectPhoto(final Activity activity) {
        super(activity, new DialogListener() {
            @Override
            public void onConfirm(Integer requestId, Object value) {
                // Value 0 starts the camera; any other value, null included, opens the gallery.
                if (Integer.valueOf(0).equals(value)) {
                    File file = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                    // Each camera start overwrites this path, so it names only the latest photo.
                    fileName = file.getAbsolutePath();
                    // getUriForFile below needs a manifest provider whose authority is the package
                    // name plus ".fileprovider".
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A content Uri from the app's FileProvider: file:// Uris may not leave the app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                    // The camera app needs write access to the Uri to store the photo there.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // The picked image's Uri comes back as the result Intent's data for
                    // REQUEST_GALLERY.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, REQUEST_GALLERY);
                }
            }

            @Override
            public void onCancel(Integer requestId) {
            }
        });
    }

    @Override
    public void show() {
        show(Arrays.asList("Take photo", "Choose from gallery"));
    }

}
