/*
 * Holds one static bitmap that activities share without using intents.
 */
package tw.melvono.transmoman;

import android.graphics.Bitmap;

public class DrawImage {
	private static Bitmap mBitmap;
	
	public static Bitmap getBitmap() {
		return mBitmap;
	}
	
	public static void setBitmap(Bitmap bitmap){
		mBitmap = bitmap;
	}
}
