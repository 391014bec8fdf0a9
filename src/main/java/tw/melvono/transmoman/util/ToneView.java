package tw.melvono.transmoman.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/// 語調變換: hue, saturation and lightness through a ColorMatrix ///
public class ToneView {
    /** A bar at its middle (progress 127 of 254) leaves the image as it is. */
    private static final float MIDDLE_VALUE = 127;

    private Context mContext;
    private float mHue = 0; // degrees
    private float mSaturation = 1;
    private float mLum = 1;
    private ColorMatrix mHueMatrix = new ColorMatrix();
    private ColorMatrix mSaturationMatrix = new ColorMatrix();
    private ColorMatrix mLumMatrix = new ColorMatrix();

    public ToneView(Context context) {
        mContext = context;
    }

    public void setSaturation(int progress) {
        // Progress 0 gives grey, 127 the original and 254 double saturation.
        mSaturation = progress / MIDDLE_VALUE;
    }

    public void setHue(int progress) {
        // This maps 0..254 to -180..+180 degrees, e.g. 190 gives about 89.
        mHue = (progress - MIDDLE_VALUE) * 180 / MIDDLE_VALUE;
    }

    public void setLum(int progress) {
        // Red, green and blue are scaled by 0 to 2, while alpha keeps a scale of 1.
        mLum = progress / MIDDLE_VALUE;
    }

    /**
     * A new bitmap with the effects applied; flag names the one just changed (0 hue, 1 saturation,
     * 2 lum), the others keep their last setting.
     */
    public Bitmap handleImage(Bitmap bm, int flag) {
        // Only the named matrix is rebuilt. A flag outside 0 to 2 rebuilds none and just reapplies
        // all three.
        switch (flag) {
            case 0:
                setHueRotate(mHueMatrix, mHue);
                break;
            case 1:
                mSaturationMatrix.setSaturation(mSaturation);
                break;
            case 2:
                mLumMatrix.setScale(mLum, mLum, mLum, 1);
                break;
        }
        // The order is hue, then saturation, then lightness. The matrices start as identity, so an
        // untouched effect changes nothing.
        ColorMatrix all = new ColorMatrix();
        all.postConcat(mHueMatrix);
        all.postConcat(mSaturationMatrix);
        all.postConcat(mLumMatrix);

        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(all));
        new Canvas(bitmap).drawBitmap(bm, 0, 0, paint);
        return bitmap;
    }

    /** Turns the hue about the grey axis, with the luminance weights of the SVG hueRotate filter. */
    private static void setHueRotate(ColorMatrix matrix, float degrees) {
        double radians = Math.toRadians(degrees);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        // At 0 degrees c is 1 and s is 0, giving the identity: 0.213 + 0.787 = 1 on the diagonal
        // and 0 elsewhere.
        matrix.set(new float[] {
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                0, 0, 0, 1, 0 });
    }
}
