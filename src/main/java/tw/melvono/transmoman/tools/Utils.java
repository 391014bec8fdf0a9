package tw.melvono.transmoman.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class Utils {

    /**
     * Folders first, then names without regard to case; skipped on API 8 and below or for a null
     * array.
     */
    public static void sortFile(File[] files, int apiVersion) {
        // At API 8 and below the array keeps the order it came in.
        if (files == null || apiVersion <= 8) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // A folder sorts before any file, whatever the names.
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
    }

    /**
     * The image decoded with the given inSampleSize, or null when the file is no image.
     */
    public static Bitmap getPhotoItem(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sampleSize of 4 decodes a quarter of the width and height, one sixteenth of the
        // pixels. Values below 1 act as 1.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file path behind a picked image: a file: Uri's path, or a content: Uri's DATA column.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        // The result is null when the provider gives no cursor or no row. getColumnIndexOrThrow
        // throws when there is no DATA column.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static DisplayMetrics getWindows(Window window) {
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 0, 90, 180 or 270 degrees, from the file's EXIF orientation.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal. Mirrored and transposed orientations also give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e("exif", e.toString());
            // An unreadable file counts as upright.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // At 90 and 270 degrees width and height trade places. Filtering smooths the resampled
        // edges.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A bitmap wider than size is scaled down to that width, keeping its aspect; any other is
     * returned as it is.
     */
    public static Bitmap ScalePic(Bitmap bitmap, int size) {
        if (bitmap.getWidth() <= size) {
            // The same instance comes back here, so a caller must not recycle the input when it
            // may also be the result.
            return bitmap;
        }
        // This is integer arithmetic: 1000x750 at size 480 gives 480x360.
        int height = bitmap.getHeight() * size / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, size, height, true);
    }

    /**
     * The bitmap as PNG bytes, which BitmapFactory.decodeByteArray reads back.
     */
    public static byte[] getEncode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static long getTimeNow() {
        return System.currentTimeMillis();
    }
}
