/*
 * Reads the MIME type and display name once, at construction. compress decodes the picture twice,
 * first its bounds and then its pixels, writes a JPEG temp file and switches the type and name to
 * match. getFile creates a file lazily, and only when none is set yet. So compress always replaces
 * the file, and getSize and getFile report whichever file is set last.
 */
package com.syledor.tools.attachment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picture or file the user picked (a content or file Uri) on its way to an upload: its name,
 * type and size, and for pictures a JPEG copy compressed to the size the forum accepts.
 */
public class AttachmentInfo {
    /**
     * Application context, so holding this object does not keep the picking activity alive.
     */
    private final Context context;
    private final Uri uri;
    private File file;
    private Bitmap bitmap;
    private String fileName;
    private String mimeType;

    public AttachmentInfo(Activity activity, Uri uri) {
        this.context = activity.getApplicationContext();
        this.uri = uri;
        // Null for a null Uri, and also when the resolver does not know the type.
        this.mimeType = uri == null ? null : context.getContentResolver().getType(uri);
        this.fileName = readName();
    }

    private String readName() {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // fall back to the path
            } finally {
                // Also runs after the early return above, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    private InputStream open() throws java.io.IOException {
        // Opens a new stream on each call; decoding uses up a stream, so compress needs one for
        // the bounds pass and another for the pixels.
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Makes a JPEG copy no larger than maxBytes (0 or less: no limit), scaling the picture down
     * and lowering the quality as needed. False when the Uri is not a readable picture.
     */
    public boolean compress(int maxBytes) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This pass reads only the dimensions and allocates no pixels; input that is not an
            // image leaves them at zero or below, which the check below treats as unreadable.
            bounds.inJustDecodeBounds = true;
            InputStream in = open();
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit 2048: for 5000x3000, 5000/2=2500 is too
            // wide and 5000/4=1250 fits, so sample size 4 decodes about 1250x750.
            while (bounds.outWidth / options.inSampleSize > 2048 || bounds.outHeight / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            in = open();
            Bitmap picture = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (picture == null) {
                return false;
            }
            int quality = 90;
            byte[] data;
            while (true) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
                data = out.toByteArray();
                // A limit of zero or less accepts the first result, at quality 90.
                if (maxBytes <= 0 || data.length <= maxBytes) {
                    break;
                }
                // Quality steps 90, 75, 60, 45, 30; from 30 on, each further round shrinks both
                // sides to three quarters and compresses again at 30.
                if (quality > 40) {
                    quality -= 15;
                } else {
                    int w = Math.max(1, picture.getWidth() * 3 / 4);
                    int h = Math.max(1, picture.getHeight() * 3 / 4);
                    picture = Bitmap.createScaledBitmap(picture, w, h, true);
                    // Ends the loop once the picture is down to 1x1, so it cannot run forever.
                    if (w == 1 && h == 1) {
                        break;
                    }
                }
            }
            // Reached only after a successful compression, so a failure earlier leaves the
            // previous file field as it was.
            file = File.createTempFile("attach", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            bitmap = picture;
            mimeType = "image/jpeg";
            // Gives the name a .jpg ending to match the new type: "photo.png" becomes "photo.jpg",
            // "photo.jpeg" stays, and no name gives "image.jpg".
            if (fileName == null || !fileName.toLowerCase().matches(".*\\.jpe?g$")) {
                fileName = (fileName == null ? "image" : fileName.replaceAll("\\.[^.]*$", "")) + ".jpg";
            }
            return true;
        } catch (Exception e) {
            // Any exception from reading, decoding or writing turns into false.
            return false;
        }
    }

    /** The file to upload: the compressed copy, else a copy of the picked content. */
    public File getFile() {
        if (file == null && uri != null) {
            try {
                // A file Uri is used in place without copying; any other scheme is streamed into a
                // new temp file in the cache.
                if ("file".equals(uri.getScheme())) {
                    file = new File(uri.getPath());
                } else {
                    file = File.createTempFile("attach", null, context.getCacheDir());
                    InputStream in = open();
                    try {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // Left null on failure, so a later call tries the copy again.
                file = null;
            }
        }
        return file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        // May trigger the copy through getFile; 0 when there is no Uri or the copy failed.
        File f = getFile();
        return f == null ? 0 : f.length();
    }
}
