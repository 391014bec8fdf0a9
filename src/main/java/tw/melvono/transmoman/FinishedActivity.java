/*
 * Shows the images in a finished-work directory and lets the user view, share, delete, copy or
 * move them, or open one for editing. onCreate first resolves directory paths from an ini file,
 * falling back to external-storage defaults. It then lists and sorts the directory into the shared
 * array list, converts legacy bshn files, and wires a Gallery and an ImageSwitcher to that array.
 * The field viewid is the index into list of the shown file, and the Gallery shows list in reverse
 * order. Every change on disk is followed by refreshList or openAlbum, which relist the directory
 * and reselect a valid index.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.melvono.transmoman.tools.FileUtils;
import tw.melvono.transmoman.tools.MemoryCache;
import tw.melvono.transmoman.tools.RWIni;
import tw.melvono.transmoman.tools.Utils;

/**
 * Acts as the gallery's selection listener and as the ImageSwitcher's view factory, so
 * onItemSelected and makeView below are callbacks driven by those widgets.
 */
public class FinishedActivity extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	/**
	 * Folder-browser list view; it is looked up again each time the folder dialog is built, and
	 * setList attaches a fresh adapter to it.
	 */
	private ListView listView;
	private SimpleAdapter simpleAdapter;
	/**
	 * Folder-browser rows with "image" and "text" keys; row i lines up with names entry i and
	 * paths entry i, which the click handlers rely on.
	 */
	private List<Map<String, Object>> filesList;
	private List<String> names;
	private List<String> paths;
	private String nowPath;

	// 雙擊退出程式
	private long exitTime = 0;
	private Button btn_album;
	private Button btn_share;
	private Button btn_store;
	private Button btn_del;
	private ImageAdapter imageAdapter;
	private Gallery gallery;
	private ImageSwitcher imageSwitcher;
	private TextView txturl;
	/**
	 * The finishedpath directory; Init sets it, and Transbshn, refreshList and openAlbum reuse it
	 * to relist.
	 */
	private File file;
	/**
	 * Copy or move target directory built from storepath_F; each method that writes there
	 * recreates it.
	 */
	private File file1;
	/**
	 * Sorted listing of the finished directory, or null when it cannot be listed; gallery,
	 * switcher, share, delete and export all index it with viewid.
	 */
	private File[] list;
	/**
	 * Thumbnail bitmaps keyed by absolute file path, filled lazily by ImageAdapter.getView.
	 */
	private MemoryCache imageCache;
	private String root_sd = Environment.getExternalStorageDirectory()
			.toString();
	private String transUrl_D = MainActivity.transUrl_D;
	private String transNewUrl_D = MainActivity.transNewUrl_D;
	private String transUrl_E = MainActivity.transUrl_E;
	private String transNewUrl_E = MainActivity.transNewUrl_E;
	private String transUrl_F = MainActivity.transUrl_F;
	private String transNewUrl_F = MainActivity.transNewUrl_F;
	/**
	 * Path of the shown file; openShare falls back to it when list is an empty array.
	 */
	private String shareurl = "";
	/**
	 * Index into list, not a gallery position; with n files gallery position p corresponds to
	 * n-1-p. Delete and move paths decrement it, and refreshList repairs a negative value.
	 */
	private int viewid = 0;
	/**
	 * Both entries are the same drawable, and setList only uses index 0.
	 */
	private int[] fileImg = { R.drawable.directory, R.drawable.directory };
	private RWIni ini;
	private String storepath_D;
	private String storepath_E;
	private String albumpath;
	private String emoticonpath;
	/**
	 * Directory whose images are shown; InitPath reads it from the ini key storepath_D, the same
	 * key as storepath_D.
	 */
	private String finishedpath;
	private String storepath_F;
	// Get current version number
	private int currentapiVersion = Build.VERSION.SDK_INT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished);
		ADV.useADV(FinishedActivity.this);
		// 取得目前路徑
		txturl = (TextView) findViewById(R.id.txturl);
		// 相簿功能
		btn_album = (Button) findViewById(R.id.btn_album);
		// All four buttons and the switcher share ViewClickListener, which dispatches on view id;
		// that field is assigned during construction, before onCreate runs.
		btn_album.setOnClickListener(ViewClickListener);
		// 分享功能
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(ViewClickListener);
		// 另存設置按鈕
		btn_store = (Button) findViewById(R.id.btn_store);
		btn_store.setOnClickListener(ViewClickListener);
		// 刪除按鈕
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(ViewClickListener);
		// 設定路徑初始值
		InitPath();
		// 取得完成目錄的檔案清單
		Init();
		// 轉換舊名檔
		Transbshn();
		// 圖片選擇
		gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter reads the outer list field directly, so it is created after Init and
		// Transbshn have filled list.
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(this);
		// 圖片顯示
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		// The factory must be set before any setImageURI call, since the switcher builds its child
		// ImageViews through makeView.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		imageSwitcher.setOnClickListener(ViewClickListener);
		// ImageAdapter.getView reads imageCache, so it has to be assigned before the gallery
		// builds its first thumbnail.
		imageCache = new MemoryCache();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

	/**
	 * When ini.load succeeds, each field takes ini.get's result; a null result, or any exception,
	 * falls back to the external-storage root plus a MainActivity constant. On later calls from
	 * openAlbum the fields still hold earlier values, so a failed load keeps them rather than
	 * resetting them.
	 */
	private void InitPath() {
		try {
			ini = new RWIni();
			if (ini.load()) {
				storepath_D = ini.get("storepath_D");
				storepath_E = ini.get("storepath_E");
				albumpath = ini.get("albumpath");
				emoticonpath = ini.get("emoticonpath");
				storepath_F = ini.get("storepath_F");
				// finishedpath comes from the storepath_D key, so a stored storepath_D also
				// decides which directory is shown.
				finishedpath = ini.get("storepath_D");
			}
		} catch (Exception e) {
		}
		// 設定一般路徑
		storepath_D = (storepath_D == null) ? root_sd + transNewUrl_D
				: storepath_D;
		// 設定亮片路徑
		storepath_E = (storepath_E == null) ? root_sd + transNewUrl_E
				: storepath_E;
		// 從上次存檔案的位置開啟
		albumpath = (albumpath == null) ? root_sd + transUrl_D : albumpath;
		// 從上次存檔案的位置開啟
		emoticonpath = (emoticonpath == null) ? root_sd + transUrl_E
				: emoticonpath;
		// 設定存檔路徑
		storepath_F = (storepath_F == null) ? root_sd + transNewUrl_F
				: storepath_F;
		// 取得存檔的路徑
		finishedpath = (finishedpath == null) ? root_sd + transUrl_F
				: finishedpath;

	}

	/**
	 * 取得完成目錄的檔案清單
	 */
	private void Init() {
		try {
			file = new File(finishedpath);
			// 取得目錄裡所有檔案
			list = file.listFiles();
			// 檔案排序 先判斷版本 再判斷兩個欄位
			Utils.sortFile(list, currentapiVersion);
			// listFiles returns null when finishedpath is not a listable directory; that case and
			// an empty directory both show the path plus msg_022, and only a thrown exception also
			// toasts.
			if (list == null || list.length == 0) {
				txturl.setText(finishedpath + "\n" + getString(R.string.msg_022));
			}
		} catch (Exception e) {
			txturl.setText(finishedpath + "\n" + getString(R.string.msg_022));
			Toast.makeText(FinishedActivity.this, getString(R.string.msg_022), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 轉換舊名檔
	 */
	private void Transbshn() {
		if (list == null || list.length == 0) {
			txturl.setText(finishedpath + "\n" + getString(R.string.msg_022));
		} else {
			// An exception stops the remaining conversions silently and skips the relist below.
			try {
				// 建立 album 檔案
				file1 = new File(storepath_F);
				// 判斷album是不是存在如果沒有就建立1
				if (!file1.exists()) {
					// mkdir creates only the last path level, and its result is not checked here.
					file1.mkdir();
				}
				for (int i = 0; i < list.length; i++) {

					// 將檔案名稱字串化 整理舊名檔
					if (list[i].getName().contains("bshn")) {

						// 換存檔名
						String tmpName = list[i].getName().replace("bshn",
								"jpg");

						// 建立存檔路徑
						String newPath = file1.getAbsolutePath()
								+ File.separator + tmpName;

						// Each name containing bshn is copied to storepath_F with every bshn
						// replaced by jpg and registered in MediaStore, then renamed in place the
						// same way; for example, a.bshn becomes a.jpg in both directories.
						File tmp = new File(newPath);
						FileUtils.copyFile(list[i].getAbsoluteFile(), tmp);
						// 加入相簿
						addImageGallery(tmp);

						// 將檔名換成 jpg
						File tmp1 = new File(list[i].getAbsoluteFile()
								.toString().replace("bshn", "jpg"));
						// After the loop, list still holds the pre-rename File objects, so the
						// directory is relisted and resorted next.
						list[i].renameTo(tmp1);
					}

				}
				// 都轉換完成後在重新撈出所有檔名
				list = file.listFiles();
				// 檔案排序 先判斷版本 再判斷兩個欄位
				Utils.sortFile(list, currentapiVersion);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 複製檔案
	 * 
	 * @param chk
	 *            是否保留來源檔案
	 */
	private void ExportFiles(final boolean chk) {
		// chk true keeps each source file (copy); false deletes it after copying (move).
		if (list == null || list.length == 0) {
			Toast.makeText(FinishedActivity.this, getString(R.string.msg_002), Toast.LENGTH_SHORT)
					.show();
		} else {
			// 顯示等待進度
			Toast.makeText(FinishedActivity.this,
					getString(R.string.msg_003), Toast.LENGTH_SHORT).show();
			// 建立 album 檔案
			file1 = new File(storepath_F);
			// 判斷album是不是存在如果沒有就建立1
			if (!file1.exists()) {
				// If the target directory cannot be created, nothing is copied and msg_004 is
				// shown.
				if (!file1.mkdir()) {
					Toast.makeText(FinishedActivity.this,
							getString(R.string.msg_004),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			for (int i = 0; i < list.length; i++) {
				// 換存檔名
				String tmpName = list[i].getName();
				// 建立存檔路徑
				String newPath = file1.getAbsolutePath() + File.separator
						+ tmpName;

				File tmp = new File(newPath);
				// A MediaStore row is inserted only when the destination did not already exist, so
				// repeating an export adds no second row.
				if (!tmp.exists()) {
					addImageGallery(tmp);
				}
				FileUtils.copyFile(list[i].getAbsoluteFile(), tmp);
				// Sources are deleted only when moving and when the destination is a different
				// file; if storepath_F equals finishedpath, the copy targets the source itself.
				// Each deletion drops its MediaStore row and lowers viewid, so moving 3 files with
				// viewid 1 leaves -2 and an empty list, which refreshList handles by clearing the
				// switcher.
				if (!chk && !tmp.equals(list[i].getAbsoluteFile())) {
					// 刪除來源檔
					list[i].delete();
					removeImageGallery(list[i].getAbsolutePath());
					--viewid;
				}
			}
			// list now refers to files that may be gone, so it is rebuilt before the done toast.
			refreshList();
			Toast.makeText(FinishedActivity.this,
					getString(R.string.msg_005),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 複製單一檔案
	 * 
	 * @param chk
	 *            是否保留來源檔
	 */
	private void SaveAsFiles(final boolean chk) {
		// Same flow as ExportFiles, but only for list[viewid], the file on screen.
		if (list == null || list.length == 0) {
			Toast.makeText(FinishedActivity.this,
					getString(R.string.msg_006),
					Toast.LENGTH_SHORT).show();
		} else {
			// 建立 album 檔案
			file1 = new File(storepath_F);
			// 判斷album是不是存在如果沒有就建立1
			if (!file1.exists()) {
				if (!file1.mkdir()) {
					Toast.makeText(FinishedActivity.this,
							getString(R.string.msg_007),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// 換存檔名
			String tmpName = list[viewid].getName();
			// 建立存檔路徑
			String newPath = file1.getAbsolutePath() + File.separator
					+ tmpName;

			File tmp = new File(newPath);
			if (!tmp.exists()) {
				addImageGallery(tmp);
			}
			FileUtils.copyFile(list[viewid].getAbsoluteFile(), tmp);
			if (!chk && !tmp.equals(list[viewid].getAbsoluteFile())) {
				// 刪除來源檔
				list[viewid].delete();
				removeImageGallery(list[viewid].getAbsolutePath());
				// After the shown file is moved, viewid steps back one; moving index 0 gives -1,
				// which refreshList turns into the last index.
				--viewid;
			}
			refreshList();
			Toast.makeText(FinishedActivity.this,
					getString(R.string.msg_008),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刪除檔案
	 */
	private void fileDel() {
		if (list == null || list.length == 0) {
			Toast.makeText(FinishedActivity.this,
					getString(R.string.msg_009),
					Toast.LENGTH_SHORT).show();
		} else {
			// The yes label sits on the negative button and no on the positive one, so the delete
			// handler is attached with setNegativeButton.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.del)); // 訊息方塊的標題
			alertDialog
					.setMessage(
							list[viewid].getAbsolutePath() + " ，\n" + getString(R.string.msg_010))
					.setPositiveButton(getString(R.string.no), null);
			alertDialog.setNegativeButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// list and viewid are read when yes is pressed, not when the dialog
							// was built. The existence check after delete picks msg_011 if the
							// file is still there, msg_012 if it is gone.
							list[viewid].delete();
							Log.e("pathde", list[viewid].getAbsolutePath());
							removeImageGallery(list[viewid].getAbsolutePath());
							if (list[viewid].exists()) {
								Toast.makeText(getBaseContext(),
										getString(R.string.msg_011),
										Toast.LENGTH_SHORT).show();
							} else if (!list[viewid].exists()) {
								Toast.makeText(getBaseContext(),
										getString(R.string.msg_012),
										Toast.LENGTH_SHORT).show();
							}
							--viewid;
							refreshList();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * 刷新 gallery
	 */
	private void refreshList() {
		// Relists the finished directory because list may hold deleted or moved files; notifying
		// the adapter makes the gallery follow the new count.
		list = file.listFiles();
		Utils.sortFile(list, currentapiVersion);
		imageAdapter.notifyDataSetChanged();
		// viewid is decremented by the delete and move paths before this runs. A negative value
		// falls through to the branches below, which pick the last element when files remain.
		if (viewid > -1) {
			// Requires viewid below the new length; each caller lowers it by one per removed file,
			// which keeps it in range.
			shareurl = list[viewid].getAbsolutePath();
			Uri localUri = Uri.parse(shareurl);
			imageSwitcher.setImageURI(localUri);
			txturl.setText(getString(R.string.filename) + list[viewid].getName());
		} else if (list.length == 0) {
			imageSwitcher.removeAllViews();
			txturl.setText("");
		} else if (list.length > 0 && viewid < 0) {
			viewid = list.length - 1;
			shareurl = list[viewid].getAbsolutePath();
			Uri localUri = Uri.parse(shareurl);
			imageSwitcher.setImageURI(localUri);
			txturl.setText(getString(R.string.filename) + list[viewid].getName());
		}
	}

	/**
	 * Re-reads the ini and rebuilds list from scratch, so path changes stored since onCreate take
	 * effect; the album button and a successful edit call it. Any exception, including an index
	 * past the end, is swallowed and leaves the screen as it was.
	 */
	public void openAlbum() {
		try {
			InitPath();
			Init();
			list = file.listFiles();
			Utils.sortFile(list, currentapiVersion);

			if (list != null && list.length != 0) {
				imageAdapter.notifyDataSetChanged();
				// removeAllViews drops the switcher's children, and setFactory then creates fresh
				// ones before an image is set.
				imageSwitcher.removeAllViews();
				imageSwitcher.setFactory(this);
				if (viewid > -1) {
					shareurl = list[viewid].getAbsolutePath();
					Log.e("url", shareurl);
					Uri localUri = Uri.parse(shareurl);
					imageSwitcher.setImageURI(localUri);
					txturl.setText(getString(R.string.filename)
							+ list[viewid].getName());
				} else if (list.length == 0) {
					imageSwitcher.removeAllViews();
					txturl.setText("");
				} else if (list.length > 0 && viewid < 0) {
					// Unlike refreshList, a negative viewid here selects index 0, which is the
					// last gallery position.
					viewid = 0;
					shareurl = list[viewid].getAbsolutePath();
					Uri localUri = Uri.parse(shareurl);
					imageSwitcher.setImageURI(localUri);
					txturl.setText(getString(R.string.filename)
							+ list[viewid].getName());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 分享動作
	 */

	public void openShare() {
		// A non-empty list sends list[viewid] as a file Uri, an empty array sends the last
		// shareurl, and a null list adds no stream extra; the chooser opens in all three cases.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		if (list != null) {
			if (list.length > 0) {
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(list[viewid]));
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareurl));
			}
		}
		startActivity(Intent.createChooser(intent,
				getString(R.string.share)));
	}

	// 判斷是否有符合的activity
	public boolean hasApplication(Intent intent) {
		// True when at least one activity resolves for the intent, queried with no flags.
		boolean result = false;
		PackageManager packageManager = this.getPackageManager();
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,
				0);
		if (apps.size() > 0) {
			result = true;
		}
		return result;
	}

	// 找尋分享用的Activities
	private List<ResolveInfo> getShareTargets() {
		// Lists activities in the default category that accept ACTION_SEND with text/plain.
		Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setType("text/plain");
		PackageManager pm = this.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		return resInfo;
	}

	/**
	 * 新增相簿檔案
	 * 
	 * @param file
	 *            檔案名稱包含路徑
	 */
	private void addImageGallery(File file) {
		// Inserts a MediaStore image row pointing at the path with MIME image/jpeg, whatever the
		// file holds. Each call adds a row, so ExportFiles and SaveAsFiles check that the
		// destination is new first.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 刪除相簿檔案
	 * 
	 * @param url
	 *            檔案名稱包含路徑
	 */
	private void removeImageGallery(String url) {
		// Deletes every image row whose DATA column equals url exactly; the path goes in as a
		// selection argument, not as part of the SQL text.
		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] arg = { url };
		getContentResolver().delete(uri,
				android.provider.MediaStore.Images.Media.DATA + " = ?", arg);
	}

	/**
	 * 產生 imageSwitcher 顯示圖片用的 ImageView
	 */
	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this); // 動態產生一個ImageView物件
		imageView.setBackgroundColor(0xFF000000); // 背景是黑色的
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 保持長寬比縮小以符合 View 的大小，並顯示於 View 的中央
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT)); // 設定ImageView的參數
		return imageView;
	}

	/**
	 * 圖片選擇
	 * 
	 * 使用者滑動完畢後記錄目前顯示的是第幾張圖
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Gallery positions run opposite to list: with 5 files, position 0 gives viewid 4 and
		// position 4 gives viewid 0, matching ImageAdapter.getView.
		if (list != null) {
			viewid = list.length - 1 - position;
			shareurl = list[viewid].getAbsolutePath();
			Log.e("urlsele", shareurl);
			Uri localUri = Uri.parse(shareurl);
			imageSwitcher.setImageURI(localUri);
			txturl.setText(getString(R.string.filename) + list[viewid].getName());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * 詢問儲存動作
	 */
	private void showDialog() {

		// Copy or move dialog; the checkbox is read only when the one-file or export button is
		// pressed, and it starts checked, meaning sources are kept.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		alert.setTitle(getString(R.string.store));
		View inputView = inflater.inflate(R.layout.custom_export, null);
		alert.setView(inputView);
		// This local txturl shadows the activity field, so confirming a folder updates the
		// dialog's path line, not the main screen.
		final TextView txturl = (TextView) inputView.findViewById(R.id.txturl);
		final CheckBox chkfile = (CheckBox) inputView.findViewById(R.id.chkfile);
		// 預設為保留原始檔
		chkfile.setChecked(true);
		txturl.setText(getString(R.string.path) + "\n" + storepath_F);
		Button btnfolder = (Button) inputView.findViewById(R.id.btnfolder);
		btnfolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nowPath = "/";
				AlertDialog.Builder folder_alert = new AlertDialog.Builder(
						FinishedActivity.this);
				View inputView = getLayoutInflater().inflate(
						R.layout.folder_view, null);
				final TextView txtfolder = (TextView) inputView
						.findViewById(R.id.txtpath);

				txtfolder.setText(getString(R.string.path) + "\n"
						+ storepath_F);
				folder_alert.setTitle(getString(R.string.folder));
				folder_alert.setView(inputView);
				listView = (ListView) inputView.findViewById(R.id.listView);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked position indexes paths, which includes the leading . and ..
						// rows that setList adds outside the root.
						File file = new File(paths.get(position));
						nowPath = new File(paths.get(position)).getParent();
						// Files and unreadable directories are ignored; only a readable directory
						// is entered.
						if (file.canRead() && file.isDirectory()) {
							// storepath_F changes on every navigation click, before the folder
							// dialog is confirmed; confirming only persists it to the ini.
							storepath_F = paths.get(position);
							setList(storepath_F);
							txtfolder.setText(getString(R.string.path)
									+ "\n" + storepath_F);
						}

					}
				});
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						final int position = arg2;
						String[] editor = new String[] {
								getString(R.string.rename),
								getString(R.string.btn_del) };
						new AlertDialog.Builder(FinishedActivity.this)
								.setTitle(names.get(position))
								.setItems(editor,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int which) {

												// Which 0 is rename and 1 is delete, matching the
												// order of the editor array.
												switch (which) {

												case 0:

													View v = LayoutInflater
															.from(FinishedActivity.this)
															.inflate(
																	R.layout.edit_view,
																	null);
													final EditText editText = (EditText) v
															.findViewById(R.id.editfolder);
													editText.setText(names
															.get(position));
													new AlertDialog.Builder(
															FinishedActivity.this)
															.setTitle(
																	getString(R.string.rename))
															.setView(v)
															.setNegativeButton(
																	R.string.yes,
																	new DialogInterface.OnClickListener() {

																		public void onClick(
																				DialogInterface arg0,
																				int arg1) {

																			File f = new File(
																					paths.get(position));
																			if (f.canWrite()) {
																				String path1 = f
																						.getParent();
																				String path2 = editText
																						.getText()
																						.toString();
																				// The new path is the parent plus the typed name, so
																				// the entry stays in the same folder. The toast
																				// shows the old name with msg_017 on success and
																				// msg_013 on failure.
																				String path = path1
																						+ "/"
																						+ path2;
																				String nametmp = names
																						.get(position);
																				boolean renamed = f.renameTo(new File(
																						path));
																				// Relists the parent of the renamed entry so the
																				// browser shows the new name.
																				setList(f.getParent());
																				simpleAdapter
																						.notifyDataSetChanged();
																				// Duration 1 is Toast.LENGTH_LONG.
																				Toast.makeText(
																						FinishedActivity.this,
																						renamed ? nametmp
																								+ " "
																								+ getString(R.string.msg_017)
																								: getString(R.string.msg_013),
																						1)
																						.show();
																			} else {
																				new AlertDialog.Builder(
																						FinishedActivity.this)
																						.setMessage(
																								getString(R.string.msg_013))
																						.setPositiveButton(
																								R.string.yes,
																								null)
																						.show();
																			}
																		}

																	})
															.setPositiveButton(
																	R.string.no,
																	null)
															.show();
													break;
												case 1:
													new AlertDialog.Builder(
															FinishedActivity.this)
															.setTitle(
																	getString(R.string.btn_del))
															.setMessage(
																	"["
																			+ names.get(position)
																			+ "], "
																			+ getString(R.string.msg_014))
															.setNegativeButton(
																	R.string.yes,
																	new DialogInterface.OnClickListener() {

																		public void onClick(
																				DialogInterface arg0,
																				int arg1) {
																			String nametmp = names
																					.get(position);
																			File f = new File(
																					paths.get(position));
																			// delete() on a directory removes it only if it is
																			// empty; the toast tells which it did.
																			boolean deleted = f.delete();
																			setList(storepath_F);
																			simpleAdapter
																					.notifyDataSetChanged();
																			Toast.makeText(
																					FinishedActivity.this,
																					deleted ? nametmp
																							+ " "
																							+ getString(R.string.msg_012)
																							: getString(R.string.msg_011),
																					1)
																					.show();
																		}
																	})
															.setPositiveButton(
																	R.string.no,
																	null)
															.show();
													break;
												}
											}
										}).show();
						return true;
					}
				});

				Button btncreatefolder = (Button) inputView
						.findViewById(R.id.btncreatefolder);
				btncreatefolder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder edit_alert = new AlertDialog.Builder(
								FinishedActivity.this);

						View inputView = getLayoutInflater().inflate(
								R.layout.edit_view, null);
						final EditText editfolder = (EditText) inputView
								.findViewById(R.id.editfolder);
						editfolder.setText("New Folder");
						edit_alert.setTitle(getString(R.string.create));
						edit_alert.setView(inputView);
						edit_alert.setPositiveButton(R.string.no, null);
						edit_alert.setNegativeButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The typed name is appended as typed, so a name with
										// slashes points below storepath_F, and mkdir then creates
										// only the last level.
										String str = storepath_F + "/"
												+ editfolder.getText();
										File file = new File(str);
										File filefolder = new File(storepath_F);
										// Writability is checked on the current folder, the parent
										// of the new one; an existing name gives msg_016 and an
										// unwritable folder gives msg_004.
										if (filefolder.canWrite()) {
											if (!file.exists()) {
												file.mkdir();
												Toast.makeText(
														FinishedActivity.this,
														editfolder.getText()
																+ " "
																+ getString(R.string.msg_015),
														1).show();
												setList(storepath_F);
												simpleAdapter
														.notifyDataSetChanged();
											} else {
												Toast.makeText(
														FinishedActivity.this,
														editfolder.getText()
																+ " "
																+ getString(R.string.msg_016),
														1).show();
											}
										} else {
											Toast.makeText(
													FinishedActivity.this,
													editfolder.getText()
															+ " "
															+ getString(R.string.msg_004),
													1).show();
										}
									}
								});
						edit_alert.show();
					}
				});

				// filesList must exist before setList clears it; a new list is made each time the
				// folder dialog opens.
				filesList = new ArrayList<Map<String, Object>>();
				setList(storepath_F);

				folder_alert.setPositiveButton(R.string.no, null);
				folder_alert.setNegativeButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								txturl.setText(getString(R.string.path)
										+ "\n" + storepath_F);
								// Saving under storepath_F lets the next InitPath start from this
								// folder.
								ini.set("storepath_F", storepath_F);
								ini.store();
							}
						});
				folder_alert.show();
			}
		});
		alert.setPositiveButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		// The neutral button saves only the shown file and the negative button exports every file;
		// the positive no button does nothing.
		alert.setNeutralButton(getString(R.string.btn_onefile),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						SaveAsFiles(chkfile.isChecked());

					}
				});
		alert.setNegativeButton(getString(R.string.btn_export),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						ExportFiles(chkfile.isChecked());

					}
				});
		alert.show();
	}

	/**
	 * Rebuilds the browser rows for filePath: optional root and parent rows, then one row per
	 * subdirectory, and sets a new adapter on the list view. names and paths get new lists on
	 * every call, so handlers reading them by position see the current rows.
	 */
	private void setList(String filePath) {
		filesList.clear();
		names = new ArrayList<String>();
		paths = new ArrayList<String>();
		FileFilter filter = new FileFilter() {
			// With the single entry ".", the filter accepts any directory not named "." and
			// rejects every plain file.
			private String[] filterstr = { "." };

			@Override
			public boolean accept(File file) {
				for (int i = 0; i < filterstr.length; i++) {
					if (file.isDirectory()
							&& !file.getName().equals(filterstr[i])) {
						return true;
					}
				}
				return false;
			}

		};

		// listFiles returns null for an unreadable folder; the null check below then leaves only
		// the root and parent rows.
		File[] files = new File(filePath).listFiles(filter);
		Utils.sortFile(files, currentapiVersion);
		// At / the root and parent rows are left out; elsewhere row 0 leads to / and row 1 to the
		// parent, so /sdcard/pics yields . to / and .. to /sdcard.
		if (!filePath.equals("/")) {
			Map<String, Object> filesMap = new HashMap<String, Object>();
			names.add(".");
			paths.add("/");
			filesMap.put("image", fileImg[0]);
			filesMap.put("text", getString(R.string.folderroot));
			filesList.add(filesMap);
			filesMap = new HashMap<String, Object>();
			names.add("..");
			paths.add(new File(filePath).getParent());
			filesMap.put("image", fileImg[0]);

			filesMap.put("text", getString(R.string.folderprve));
			filesList.add(filesMap);
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				Map<String, Object> filesMap = new HashMap<String, Object>();
				names.add(files[i].getName());
				paths.add(files[i].getPath());
				// The filter admits only directories, so every listed entry gets the folder icon
				// and its name.
				if (files[i].isDirectory()) {
					filesMap.put("image", fileImg[0]);
					filesMap.put("text", files[i].getName());
				}
				filesList.add(filesMap);
			}
		}
		simpleAdapter = new SimpleAdapter(this, filesList,
				R.layout.folder_adapter, new String[] { "image", "text" },
				new int[] { R.id.image, R.id.text });
		listView.setAdapter(simpleAdapter);
	}

	/**
	 * 按返回鍵退出程式
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A first back press, or one more than 2000 ms after the last, only toasts and records
			// the time; a second press within 2000 ms finishes and ends the process. exitTime
			// starts at 0, so the first press always toasts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_000), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default finish does not run on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gallery adapter that serves thumbnails from the outer list in reverse order, with bitmaps
	 * held in imageCache.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the Gallery styleable as a background resource id, or 0
			// if unset; recycle returns the TypedArray for reuse.
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			// Reports 0 for a null list, which Init can leave behind.
			return list != null ? list.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call without reusing convertView; with a null list
			// it comes back empty.
			ImageView imageView = new ImageView(mContext);
			if (list != null) {
				// Position p shows list[n-1-p], the same mapping onItemSelected reverses.
				String path = list[list.length - 1 - position]
						.getAbsolutePath();

				// 由記憶體中取得快取圖片
				Bitmap Photoitem = imageCache.get(path);
				// Decoded thumbnails are kept in imageCache keyed by absolute path, so a file
				// replaced under the same path keeps showing the cached bitmap until the cache
				// entry is gone.
				if (Photoitem == null) {
					Photoitem = Utils.getPhotoItem(path, 3);
					// 多一個縮圖緩存
					imageCache.put(path, Photoitem);
				}

				imageView.setImageBitmap(Photoitem);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Fixed 240 by 288 size; FIT_XY stretches the bitmap to fill it without keeping
				// the aspect ratio.
				imageView.setLayoutParams(new Gallery.LayoutParams(240, 288));
				imageView.setBackgroundResource(mGalleryItemBackground);
			}
			return imageView;
		}

		int mGalleryItemBackground;
	}

	// 按鈕監看
	private View.OnClickListener ViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_album:
				// 開啟相簿
				openAlbum();
				break;
			case R.id.btn_share:
				// 分享Activity
				openShare();
				break;
			case R.id.btn_store:
				// 顯示儲存窗
				showDialog();
				break;
			case R.id.btn_del:
				// 刪除檔案
				fileDel();
				break;
			case R.id.imageswitcher:
				// 跳到編輯頁
				if (list != null && list.length > 0) {
					try {
						Log.e("viewid", " " + viewid + " list" + list.length);
						Intent intent = new Intent();
						intent.setClass(FinishedActivity.this,
								DrawEditActivity.class);
						intent.putExtra("path", list[viewid].getAbsolutePath());
						intent.putExtra("state", 3);
						startActivityForResult(intent, 99);
					} catch (Exception e) {
						Toast.makeText(FinishedActivity.this, getString(R.string.msg_025),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 99:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK, viewid moves one index up, one gallery position left, before
				// openAlbum relists; if that index is past the end, openAlbum's catch absorbs the
				// error.
				viewid++;
				openAlbum();
			}
			break;
		}
	}
}
