/*
 * An ImageView that shows the image being edited. setImageBitmapResetBase swaps in a new bitmap,
 * and setEditImage keeps an EditImage reference in the view.
 */
package tw.melvono.transmoman.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import tw.melvono.transmoman.util.EditImage;

/// 編輯中的圖片 ///
public class CropImageView extends ImageView {
    private EditImage mEditImage;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap afresh; with resetSupp the view's image matrix is reset too.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        if (resetSupp) {
            // A null matrix is the identity, so any earlier scaling or translation is dropped
            // before the new bitmap is shown.
            setImageMatrix(null);
        }
        setImageBitmap(bitmap);
    }

    public void setEditImage(EditImage editImage) {
        mEditImage = editImage;
    }
}
