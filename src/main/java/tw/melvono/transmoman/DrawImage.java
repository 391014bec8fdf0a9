package tw.melvono.transmoman;

import android.graphics.Bitmap;

public class DrawImage {
	/**
	 * This holds the bitmap that the editing screens share through static calls rather than
	 * through Intent extras.
	 */
	private static Bitmap mImageview;
	
	public static Bitmap getmImageview() {
		return mImageview;
	}
	
	public static void setmImageview(Bitmap mBitmap){
		mImageview = mBitmap;
	}
}
