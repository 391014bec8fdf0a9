/*
 * Image operations for the editor. rotate and reverse each return a new bitmap built through a
 * Matrix and leave the input bitmap as it was. saveToLocal writes a bitmap as a JPEG into the
 * folder read from the RWIni settings.
 */
package tw.melvono.transmoman.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tw.melvono.transmoman.tools.RWIni;
import tw.melvono.transmoman.view.CropImageView;

/// 圖片編輯: 旋轉、反轉、存檔 ///
public class EditImage {
    private Activity mContext;
    private CropImageView mImageView;
    private Bitmap mBitmap;

    public EditImage() {
    }

    public EditImage(Activity context, CropImageView imageView, Bitmap bitmap) {
        mContext = context;
        mImageView = imageView;
        mBitmap = bitmap;
    }

    /**
     * For angles that are not multiples of 90, the result grows to hold the turned corners.
     */
    public Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * flag 0 mirrors left-right, 1 top-bottom.
     */
    public Bitmap reverse(Bitmap bitmap, int flag) {
        Matrix matrix = new Matrix();
        if (flag == 0) {
            // A scale of -1 on one axis mirrors along it, and createBitmap moves the result back
            // into positive coordinates.
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a new JPEG into the settings' storepath_D, the folder the save dialog
     * shows, whichever tab (state 1 Draw, 3 Finished) opened the editor. Returns the file's path.
     */
    public String saveToLocal(Bitmap bitmap, int state) {
        RWIni ini = new RWIni();
        ini.load();
        File folder = new File(ini.get("storepath_D"));
        // Creates the folder and any missing parents; the result of mkdirs is not checked.
        folder.mkdirs();
        long now = System.currentTimeMillis();
        File file = new File(folder, "edit_" + now + ".jpg");
        // Names collide when two saves fall in the same millisecond, so the stamp counts up: if
        // edit_1000.jpg is taken, the file becomes edit_1001.jpg.
        while (file.exists()) {
            file = new File(folder, "edit_" + (++now) + ".jpg");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("saveToLocal", e.toString());
        }
        return file.getAbsolutePath();
    }
}
