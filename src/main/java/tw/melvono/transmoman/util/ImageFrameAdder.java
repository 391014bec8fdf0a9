/*
 * Stores the activity, the editor's image view and its bitmap as given to the constructor; the
 * class declares no other members.
 */
package tw.melvono.transmoman.util;

import android.app.Activity;
import android.graphics.Bitmap;

import tw.melvono.transmoman.view.CropImageView;

/// 圖片框架: holds the editor's image for the frame screen ///
public class ImageFrameAdder {
    private Activity mContext;
    private CropImageView mImageView;
    private Bitmap mBitmap;

    public ImageFrameAdder(Activity context, CropImageView imageView, Bitmap bitmap) {
        mContext = context;
        mImageView = imageView;
        mBitmap = bitmap;
    }
}
