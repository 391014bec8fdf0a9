/*
 * Holds constants shared across the app: database table and column names, a limit of 60 for used
 * entries, switches for ads, and sticker folder paths relative to external storage.
 */
package tw.melvono.transmoman;

import android.os.Environment;

public class Commons {

	public static final String DB_FAVORITE_TBL = "favorite_tbl";
	public static final String DB_USED_TBL = "used_tbl";
	public static final String DB_INSTIME = "instime";
	public static final String DB_UPTIME = "uptime";
	public static final String DB_STICKERPATH = "stickerpath";

	public static final int USEDCOUNT = 60;

	public static final boolean ADVENABLE = true;
	public static final boolean ADVTEST = false;

  public static final String ROOT_SD = Environment.getExternalStorageDirectory().toString();
  /**
   * Each path starts with a slash so it can be appended straight to the storage root string.
   */
  public static final String LINEPNG = "/Android/data/jp.naver.line.android/stickers/";
  public static final String LINECAMERPNG = "/Android/data/jp.naver.linecamera.android/files/stamp/";
  public static final String WECHATPNG = "/tencent/MicroMsg/c143cfc7f89eea94b241826807d74366/emoji/";
  public static final String BEETALKPNG = "/beetalk/stickerthumb/";


}
