package com.syledor.tools.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks where the new avatar comes from: a picture from the gallery (result 1000, with the picture
 * as an Image extra "image") or a photo taken now (result 1001, the photo in
 * CacheStore.getCameraPhotoPath, handed to the camera through the app's file provider). The
 * results go to the fragment when one is given, else to the activity.
 */
public final class AvatarSourceDialog {
    public static final int REQUEST_GALLERY = 1000;
    public static final int REQUEST_CAMERA = 1001;

    private AvatarSourceDialog() {
    }

    public static AlertDialog create(final Activity activity, final Fragment fragment) {
        String[] sources = {activity.getString(R.string.avatar_from_gallery), activity.getString(R.string.avatar_from_camera)};
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.avatar_change)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        int request;
                        if (which == 0) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            request = REQUEST_GALLERY;
                        } else {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // shared as a content Uri of the app's file provider: a file Uri may not leave the app
                            Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files",
                                    new File(CacheStore.getCameraPhotoPath(activity)));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            request = REQUEST_CAMERA;
                        }
                        try {
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, request);
                            } else {
                                activity.startActivityForResult(intent, request);
                            }
                        } catch (ActivityNotFoundException | SecurityException | IllegalStateException e) {
                            Toast.makeText(activity, R.string.avatar_no_source, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .create();
    }

    /**
     * A gallery answer carries the picture as a content Uri; the profile wants it as an Image
     * extra "image" with a file path: the picture is copied to the cache and the extra added.
     */
    public static void addImageExtra(Activity activity, Intent data) {
        if (data == null || data.getData() == null || data.hasExtra("image")) {
            return;
        }
        try {
            File file = new File(activity.getCacheDir(), "avatar_pick.jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    out.write(chunk, 0, n);
                }
            }
            data.putExtra("image", new Image(file.getPath()));
        } catch (Exception e) {
            // left without the extra: the profile then ignores the answer
        }
    }
}
