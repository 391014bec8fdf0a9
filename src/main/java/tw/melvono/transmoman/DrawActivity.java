/*
 * Shows the images in the album folder (albumpath) in a Gallery strip and a full-size
 * ImageSwitcher. From there the user can share or delete an image, open it in DrawEditActivity, or
 * copy or move images into a store folder. onCreate reads the folder paths from RWIni and fills
 * any gaps with external storage plus MainActivity constants. Init then lists the album and
 * Transbshn converts "bshn" names, both before the gallery adapter is attached. The File array
 * list and the index viewid are shared state. The gallery shows list in reverse, and ExportFiles,
 * SaveAsFiles and fileDel all finish with refreshList. A nested folder browser built by setList
 * picks, creates, renames and deletes store directories.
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
 * Acts as both the Gallery's selection listener and the ImageSwitcher's view factory. The
 * switcher's child views come from makeView, and a gallery selection updates the large image
 * through onItemSelected.
 */
public class DrawActivity extends Activity implements AdapterView.OnItemSelectedListener,
		ViewSwitcher.ViewFactory {

	private ImageSwitcher imageSwitcher;
	private ImageAdapter imageAdapter;
	private Gallery gallery;

	private TextView txturl;
	/**
	 * Holds the sorted contents of albumpath, or null when listFiles cannot list the folder. Init,
	 * Transbshn and refreshList replace this array rather than edit it, so an index into it has to
	 * be rechecked after each relist.
	 */
	private File[] list;

	private Button btn_album;// 相簿
	private Button btn_share;// 分享
	private Button btn_store;// 儲存
	private Button btn_del;// 刪除
	/**
	 * Holds the time in milliseconds of the last back press that showed the exit hint. It starts
	 * at zero, so the first press always shows the hint.
	 */
	private long exitTime = 0;
	private MemoryCache imageCache;

	private RWIni ini;
	private String root_sd = Environment.getExternalStorageDirectory()
			.toString();

	private String transUrl_D = MainActivity.transUrl_D;
	private String transNewUrl_D = MainActivity.transNewUrl_D;
	private String transUrl_E = MainActivity.transUrl_E;
	private String transNewUrl_E = MainActivity.transNewUrl_E;
	private String transUrl_F = MainActivity.transUrl_F;
	private String transNewUrl_F = MainActivity.transNewUrl_F;

	private String shareurl = "";
	/**
	 * Indexes into list, not into gallery positions, and marks the image shown. Share, delete and
	 * save-one act on this index. It can drop to -1 after a delete or move, and refreshList then
	 * turns it into the last index.
	 */
	private int viewid = 0;

	/**
	 * Both entries are the same directory icon, and setList reads only index 0.
	 */
	private int[] fileImg = { R.drawable.directory, R.drawable.directory };
	/**
	 * names and paths run parallel to filesList: row i of the folder list displays
	 * filesList.get(i), and a click on it resolves names.get(i) and paths.get(i). setList rebuilds
	 * all three together.
	 */
	private List<String> names;
	private List<String> paths;
	private List<Map<String, Object>> filesList;
	private SimpleAdapter simpleAdapter;
	private String nowPath;
	private ListView listView;
	/**
	 * Serves as the target folder for save and export and also as the folder the browser is
	 * currently showing.
	 */
	private String storepath_D;
	private String storepath_E;
	private String albumpath;
	private String emoticonpath;
	private String finishedpath;
	private String storepath_F;
	/**
	 * Passed to every Utils.sortFile call.
	 */
	private int currentapiVersion = Build.VERSION.SDK_INT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw);
		ADV.useADV(this);
		txturl = (TextView) findViewById(R.id.txturl);

		btn_album = (Button) findViewById(R.id.btn_album);
		btn_album.setOnClickListener(ViewClickListener);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(ViewClickListener);
		btn_store = (Button) findViewById(R.id.btn_store);
		btn_store.setOnClickListener(ViewClickListener);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(ViewClickListener);

		// If loading throws, the empty catch leaves every path null, so all of them take the
		// defaults below.
		try {
			ini = new RWIni();
			if (ini.load()) {
				storepath_D = ini.get("storepath_D");
				storepath_E = ini.get("storepath_E");
				albumpath = ini.get("albumpath");
				emoticonpath = ini.get("emoticonpath");
				storepath_F = ini.get("storepath_F");
				finishedpath = ini.get("finishedpath");
			}
		} catch (Exception e) {
		}
		// Each key missing from the ini falls back to the external storage root plus a
		// MainActivity constant. For example, an unset storepath_D becomes root_sd +
		// transNewUrl_D.
		storepath_D = storepath_D == null ? root_sd + transNewUrl_D
				: storepath_D;
		storepath_E = storepath_E == null ? root_sd + transNewUrl_E
				: storepath_E;
		albumpath = albumpath == null ? root_sd + transUrl_D : albumpath;
		emoticonpath = emoticonpath == null ? root_sd + transUrl_E : emoticonpath;
		storepath_F = storepath_F == null ? root_sd + transNewUrl_F
				: storepath_F;
		finishedpath = finishedpath == null ? root_sd + transUrl_F : finishedpath;
		// The order matters here. Init must fill list before Transbshn scans it, and both run
		// before the adapter is attached, so getCount sees the converted listing.
		Init();
		Transbshn();
		gallery = (Gallery) findViewById(R.id.gallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(this);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		imageSwitcher.setOnClickListener(ViewClickListener);
		imageCache = new MemoryCache();
	}

	/**
	 * This request code links openAlbum to onActivityResult.
	 */
	private final int PHOTO = 99;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

	/**
	 * onClick實作
	 */
	private View.OnClickListener ViewClickListener = new View.OnClickListener() {
		// Dispatches on view id. A tap on the large image opens DrawEditActivity on list[viewid]
		// with state 1, the same extras onActivityResult sends for a picked image. The length
		// guard skips the tap when the album is empty.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_album:
				openAlbum();// 相簿
				break;
			case R.id.btn_share:
				openShare();// 分享
				break;
			case R.id.btn_store:
				showDialog();// 儲存
				break;
			case R.id.btn_del:
				fileDel();// 刪除
				break;
			case R.id.imageswitcher:
				if (list!=null&&list.length>0) {
					Intent intent = new Intent();
					intent.setClass(DrawActivity.this,DrawEditActivity.class);
					intent.putExtra("path", list[viewid].getAbsolutePath());
					intent.putExtra("state",1);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * file is the album folder set by Init, which Transbshn and refreshList reuse to relist. file1
	 * is the store folder, rebuilt by each save or export method.
	 */
	private File file,file1;
	

	/**
	 * Lists albumpath. listFiles gives null for a missing or unreadable folder, and the
	 * empty-album message is shown in that case. The sort runs before the null check, so any
	 * exception from it lands in the catch, which shows the same message along with a toast.
	 */
	private void Init() {
		try {
			file = new File(albumpath);
			list = file.listFiles();
			Utils.sortFile(list, currentapiVersion);
			if (list == null || list.length == 0) {
				txturl.setText(getString(R.string.msg_001));
			}
		} catch (Exception e) {
			txturl.setText(getString(R.string.msg_001));
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_001), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles each album file whose name contains "bshn". It writes a copy into storepath_D with
	 * "bshn" replaced by "jpg", registers that copy in MediaStore, then renames the original in
	 * place the same way. For example, a.bshn yields storepath_D/a.jpg and albumpath/a.jpg.
	 */
	private void Transbshn() {
		if (list == null || list.length == 0) {
			txturl.setText(getString(R.string.msg_001));
		} else {
			try {
				file1 = new File(storepath_D);
				if (!file1.exists()) {
					// mkdir creates only the final folder and does not create missing parents.
					file1.mkdir();
				}
				for (int i = 0; i < list.length; i++) {
					if (list[i].getName().contains("bshn")) {
						String tmpName = list[i].getName().replace("bshn", "jpg");
						String newPath = file1.getAbsolutePath() + File.separator+ tmpName;
						File tmp = new File(newPath);
						FileUtils.copyFile(list[i].getAbsoluteFile(), tmp);
						addImageGallery(tmp);
						File tmp1 = new File(list[i].getAbsoluteFile().toString().replace("bshn", "jpg"));
						list[i].renameTo(tmp1);
					}
				}
				// Relisting is needed because the renames left the old File objects in list
				// carrying their old names.
				list = file.listFiles();
				Utils.sortFile(list, currentapiVersion);
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Copies every album file into storepath_D under the same name. When chk is true the originals
	 * stay (copy). When false, each original is deleted after its copy (move), except where the
	 * target is the source itself, as when storepath_D equals albumpath.
	 */
	private void ExportFiles(boolean chk) {
		if (list == null || list.length == 0) {
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_002), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_003), Toast.LENGTH_SHORT).show();
			file1 = new File(storepath_D);
			if (!file1.exists()) {
				if(!file1.mkdir()){
					Toast.makeText(DrawActivity.this,
							getString(R.string.msg_004), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			for (int i = 0; i < list.length; i++) {
				String tmpName = list[i].getName();
				String newPath = file1.getAbsolutePath() + File.separator+ tmpName;
				File tmp = new File(newPath);
				// Existence is tested before the copy, because the target would exist afterwards.
				// This way only newly created targets get a MediaStore row.
				if (!tmp.exists()) {
					addImageGallery(tmp);
				}
				FileUtils.copyFile(list[i].getAbsoluteFile(), tmp);
				// File.equals compares the two absolute paths. This test keeps the only copy of a
				// file from being deleted when source and target coincide.
				if(!chk && !tmp.equals(list[i].getAbsoluteFile())){
					list[i].delete();
					removeImageGallery(list[i].getAbsolutePath());
					// Decremented once per file, so after moving all n files viewid is negative
					// and refreshList resets it once files are listed again.
					viewid=viewid-1;
				}
			}
			// Relists the album and picks a valid viewid before the done toast appears.
			refreshList();
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_005), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does the same copy or move as ExportFiles, but only for list[viewid], the image on screen.
	 * The list guard runs first, so viewid is only used when the album has entries.
	 */
	private void SaveAsFiles(boolean chk) {
		if (list == null || list.length == 0) {
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_006), Toast.LENGTH_SHORT).show();
		} else {
			file1 = new File(storepath_D);
			if (!file1.exists()) {
				if (!file1.mkdir()) {
					Toast.makeText(DrawActivity.this,
							getString(R.string.msg_007), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			String tmpName = list[viewid].getName();
			String newPath = file1.getAbsolutePath() + File.separator + tmpName;
			File tmp = new File(newPath);
			if (!tmp.exists()) {
				addImageGallery(tmp);
			}
			FileUtils.copyFile(list[viewid].getAbsoluteFile(), tmp);
			if (!chk && !tmp.equals(list[viewid].getAbsoluteFile())) {
				list[viewid].delete();
				removeImageGallery(list[viewid].getAbsolutePath());
				// Stepping back one keeps a neighbour on screen after the current file goes.
				// Deleting index 3 of 5 leaves index 2. Deleting index 0 gives -1, which
				// refreshList turns into the last index.
				viewid = viewid - 1;
			}
			refreshList();
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_008), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation before deleting the shown file. As in the other dialogs in this class,
	 * the positive button is labelled "no" and does nothing, while the negative button is labelled
	 * "yes" and acts.
	 */
	private void fileDel() {
		if (list == null || list.length == 0) {
			Toast.makeText(DrawActivity.this,
					getString(R.string.msg_009), Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.del));
			alertDialog.setMessage(list[viewid].getAbsolutePath() + " ，\n"
					+ getString(R.string.msg_010));
			alertDialog.setPositiveButton(getString(R.string.no), null);
			alertDialog.setNegativeButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							list[viewid].delete();
							// Removes the MediaStore row whose DATA equals this path, whether or
							// not the file delete above succeeded. The toast then reports the
							// outcome by testing whether the file still exists.
							removeImageGallery(list[viewid].getAbsolutePath());

							if (list[viewid].exists()) {
								Toast.makeText(
										getBaseContext(),
										getString(R.string.msg_011),
										Toast.LENGTH_SHORT).show();
							} else if (!list[viewid].exists()) {
								Toast.makeText(
										getBaseContext(),
										getString(R.string.msg_012),
										Toast.LENGTH_SHORT).show();
							}
							viewid = viewid - 1;
							refreshList();
						}
					});
			alertDialog.show();
		}

	}

	/**
	 * Relists the album and then chooses what to show. A non-negative viewid is shown as is. An
	 * empty album clears the switcher and the filename. A negative viewid with files present jumps
	 * to the last index: with 4 files, -1 becomes 3. The switcher gets a Uri parsed from a plain
	 * path.
	 */
	private void refreshList() {
		list = file.listFiles();
		Utils.sortFile(list, currentapiVersion);
		// Makes the gallery call getCount and getView against the new array.
		imageAdapter.notifyDataSetChanged();
		if (viewid > -1) {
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

	/*
	 * 開啟相簿
	 */
	private Uri photoUri;
	private Uri uri;

	/**
	 * Asks any image picker through ACTION_GET_CONTENT. The pick comes back through
	 * onActivityResult under request code PHOTO.
	 */
	public void openAlbum() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTO);
	}

	/*
	 * 分享檔案
	 */
	public void openShare() {

		// Shares list[viewid] as a file: Uri in EXTRA_STREAM through a chooser. With an empty
		// array it sends shareurl, the last path shown, and with a null array it attaches no
		// stream at all.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		if (list != null) {
			if (list.length > 0) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(list[viewid]));
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareurl));
			}
		}
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	/*
	 * 判斷是否已經有分享的APP
	 */
	public boolean hasApplication(Intent intent) {
		// Returns true when at least one activity resolves the intent.
		PackageManager packageManager = this.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}

	/*
	 * 取得可用分享APP
	 */
	private List<ResolveInfo> getShareTargets() {
		// Lists the activities that accept a text/plain ACTION_SEND in the default category.
		final Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");

		PackageManager pManager = getPackageManager();
		List<ResolveInfo> appList = pManager.queryIntentActivities(intent, 0);

		return appList;
	}

	private void addImageGallery(File file) {
		// Inserts a MediaStore image row pointing at the absolute path with MIME type image/jpeg,
		// whatever the file's extension. The file itself is not read.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void removeImageGallery(String url) {
		// Deletes the rows whose DATA column equals url exactly. The path goes in as a selection
		// argument rather than being concatenated into the where clause.
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String where = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = new String[] { url };

		getContentResolver().delete(uri, where, selectionArgs);
	}

	/**
	 * Feeds the Gallery from list in reverse order, so position 0 shows the last file. With 5
	 * files, position 1 is list[3]. onItemSelected applies the same mapping in the other
	 * direction.
	 */
	public class ImageAdapter extends BaseAdapter {

		int mGalleryItemBackground;

		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
			// Reads the first attribute of R.styleable.Gallery as the item background resource, or
			// 0 if it is unset. The TypedArray has to be recycled after use.
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		public int getCount() {
			return list != null ? list.length : 0;
		}

		public Object getItem(int position) {
			// Returns the position itself, not a File.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new ImageView on every call and ignores convertView. Thumbnails are reused
			// through imageCache instead.
			ImageView imageView = new ImageView(mContext);
			if (list != null) {
				String path = list[list.length - 1 - position]
						.getAbsolutePath();
				// Looks up the thumbnail by absolute path. On a miss it loads the image through
				// Utils.getPhotoItem and stores it, so later scrolls skip the decode.
				Bitmap img = imageCache.get(path);
				if (img == null) {
					img = Utils.getPhotoItem(path, 3);
					imageCache.put(path, img);
				}
				imageView.setImageBitmap(img);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Fixes each gallery cell at 240 by 288 pixels.
				imageView.setLayoutParams(new Gallery.LayoutParams(240, 288));// 設置圖片大小
				imageView.setBackgroundResource(mGalleryItemBackground);
			}
			return imageView;
		}
	}

	@Override
	public View makeView() {
		// ImageSwitcher calls this through setFactory to build its child views: black background,
		// fit-centre scaling, filling the parent.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position,
			long id) {
		// Converts the gallery position back to a list index. With 5 files, position 0 gives
		// viewid 4. The path is also kept as shareurl for openShare.
		if (list != null) {
			viewid = list.length - 1 - position;
			shareurl = list[viewid].getAbsolutePath();
			Uri localUri = Uri.parse(shareurl);
			imageSwitcher.setImageURI(localUri);
			txturl.setText(getString(R.string.filename) + list[viewid].getName());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Builds the store dialog. The check box, ticked by default, is passed on as chk: ticked keeps
	 * the originals, unticked moves them. The neutral button saves only the shown image, the
	 * negative button exports all images, and the positive button just closes. The folder button
	 * opens a nested browser.
	 */
	private void showDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final LayoutInflater inflater = getLayoutInflater();
		alert.setTitle(getString(R.string.store));
		// 以自定義的 Layout 顯示內容
		View inputView = inflater.inflate(R.layout.custom_export, null);
		alert.setView(inputView);
		// This local txturl shadows the field. It is the dialog's path label, and confirming the
		// folder browser updates it.
		final TextView txturl = (TextView) inputView.findViewById(R.id.txturl);
		final CheckBox chkfile = (CheckBox) inputView.findViewById(R.id.chkfile);
		chkfile.setChecked(true);
		txturl.setText(getString(R.string.path) +"\n"+ storepath_D);
		// 選擇path
		Button btnfolder = (Button) inputView.findViewById(R.id.btnfolder);

		btnfolder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				nowPath="/";

				AlertDialog.Builder folder_alert = new AlertDialog.Builder(DrawActivity.this);
            	final LayoutInflater inflater = getLayoutInflater();
            	View inputView = inflater.inflate(R.layout.folder_view, null);
            	final TextView txtfolder = (TextView) inputView.findViewById(R.id.txtpath);
            	txtfolder.setText(getString(R.string.path) +"\n"+ storepath_D);
            	folder_alert.setTitle(getString(R.string.folder));
            	folder_alert.setView(inputView);
				
				// Sets the listView field here, which setList needs, so setList must not run
				// before this line.
				listView = (ListView) inputView.findViewById(R.id.listView);
                //  註冊監聽器，點按資料夾清單中某個項目時，會呼叫此監聽器
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) { 
                    		// The row index maps straight into paths. Unless the browser is at
                    		// "/", rows 0 and 1 are "." (leading to "/") and ".." (leading to the
                    		// parent).
                    		File file = new File(paths.get(index));
                    		nowPath=new File(paths.get(index)).getParent();
                            //  是可讀取之目錄，則列出底下檔案
                            if ( file.canRead() && file.isDirectory()) {
                                    //  將目錄設為選取目錄
                                    storepath_D = paths.get(index);
                                    // 執行 setList() 方法，列出底下檔案及目錄
                                    setList(storepath_D );
                                    // storepath_D changes as soon as a folder is clicked, before
                                    // the browser is confirmed. Only the confirm button writes it
                                    // to the ini.
                                    txtfolder.setText(getString(R.string.path) +"\n"+ storepath_D);
                            } 
                    } //  end of onItemClick() 
                }); //  end of setOnItemClickListener() 
                
				// 長按編輯目錄
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, 
                                                   int index, long id) {  
                      // Copies index into a final variable so the nested listeners can read it.
                      final int position = index;
                      String[] editor = new String[] { getString(R.string.rename), getString(R.string.btn_del) };
                      new AlertDialog.Builder(DrawActivity.this)
                          .setTitle(names.get(index))
                          .setItems(editor, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              // which follows the order of the editor array: 0 is rename, 1 is
                              // delete.
                              switch(which) {
                              case 0: {
                                View v = LayoutInflater.from(DrawActivity.this).inflate(R.layout.edit_view, null);
                                final EditText editText=(EditText)v.findViewById(R.id.editfolder);
                                editText.setText(names.get(position));
                                new AlertDialog.Builder(DrawActivity.this)
                                    .setTitle(getString(R.string.rename))
                                    .setView(v)
                                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() { 
                                          
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) { 
                                            //rename action
                                            File f = new File(paths.get(position));
                                            // Only the entry's own writability is checked. The new
                                            // name is taken verbatim from the edit box and joined
                                            // to the parent with "/". The toast shows msg_017 when
                                            // renameTo succeeds and msg_013 when it fails.
                                            if(f.canWrite()){
                                            	String newPath = f.getParent()+"/"+editText.getText().toString();
                                            	String nametmp = names.get(position);
                                            	boolean renamed = f.renameTo(new File(newPath));
                                            	// Relists the parent of the renamed entry, which is
                                            	// the folder on screen.
                                            	setList(f.getParent());
                                            	simpleAdapter.notifyDataSetChanged();
                                            	Toast.makeText(DrawActivity.this, renamed ? nametmp+" "+getString(R.string.msg_017) : getString(R.string.msg_013), Toast.LENGTH_LONG).show();
                                            }else{                                         	
                                            	 new AlertDialog.Builder(DrawActivity.this)
                                            		.setMessage(getString(R.string.msg_013))
                                            		.setPositiveButton(R.string.yes, null)
                                            		.show();
                                            }
                                        } 
                                    }) 
                                    .setPositiveButton(R.string.no, null) 
                                    .show(); 
                                  break;
                              }
                              case 1: {
                                new AlertDialog.Builder(DrawActivity.this)
                                    .setTitle(getString(R.string.btn_del))
                                    .setMessage("[" + names.get(position) + "], " + getString(R.string.msg_014))
                                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {  
                                      
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) { 
                                            //delete action
                                        	String nametmp = names.get(position);
                                        	File f = new File(paths.get(position));
                                        	boolean deleted = f.delete();
                                        	// Relists storepath_D, the folder being browsed. The
                                        	// deleted entry's path is used only for the delete,
                                        	// which fails on a non-empty directory.
                                        	setList(storepath_D);
                                        	simpleAdapter.notifyDataSetChanged();
                                        	Toast.makeText(DrawActivity.this, deleted ? nametmp+" "+getString(R.string.msg_012) : getString(R.string.msg_011), Toast.LENGTH_LONG).show();
                                        } 
                                    }) 
                                    .setPositiveButton(R.string.no, null) 
                                    .show(); 
                                  
                                  break;
                              }
                              default:
                            	  break;
                              }
                            }
                          })
                          .show(); 
                      return true;  
                    }  
                });  
				Button btncreatefolder = (Button) inputView.findViewById(R.id.btncreatefolder);

				btncreatefolder.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						AlertDialog.Builder edit_alert = new AlertDialog.Builder(DrawActivity.this);
		            	final LayoutInflater inflater = getLayoutInflater();
		            	View inputView = inflater.inflate(R.layout.edit_view, null);
		            	final EditText editfolder = (EditText) inputView.findViewById(R.id.editfolder);
		            	editfolder.setText("New Folder");
		            	edit_alert.setTitle(getString(R.string.create));
		            	edit_alert.setView(inputView);
		            	edit_alert.setPositiveButton(R.string.no, null);
		            	edit_alert.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int whichButton) {
    							//建立資料夾
    							String str = storepath_D+"/"+editfolder.getText();
    							File file = new File(str); 
    							File filefolder=new File(storepath_D);
            					if(filefolder.canWrite()){
            							if(!file.exists()){
            							file.mkdir();
            							Toast.makeText(DrawActivity.this, editfolder.getText() +" "+ getString(R.string.msg_015), Toast.LENGTH_LONG).show();
            							setList(storepath_D);
        		                    	simpleAdapter.notifyDataSetChanged();
            						}else{
            							Toast.makeText(DrawActivity.this, editfolder.getText() +" "+ getString(R.string.msg_016), Toast.LENGTH_LONG).show();
            						}
    							}else{
                					Toast.makeText(DrawActivity.this, editfolder.getText() +" "+ getString(R.string.msg_004), Toast.LENGTH_LONG).show(); 
                				}
    						}
    					});
		            	edit_alert.show();
					}
				});

            	// Creates a fresh filesList each time the browser opens, before the first setList,
            	// which clears it.
            	filesList = new ArrayList<Map<String, Object>>(); 
            	setList(storepath_D); 
            	folder_alert.setPositiveButton(R.string.no, null);
            	folder_alert.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					// Confirming copies storepath_D into the outer dialog's label and saves it
					// through ini.set followed by ini.store.
					public void onClick(DialogInterface dialog, int whichButton) {
						txturl.setText(getString(R.string.path) +"\n"+ storepath_D);
						ini.set("storepath_D", storepath_D);
						ini.store();
					}
				});
            	folder_alert.show();
			}
		});

		alert.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.setNeutralButton(getString(R.string.btn_onefile), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SaveAsFiles(chkfile.isChecked());
			}
		});
		alert.setNegativeButton(getString(R.string.btn_export), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ExportFiles(chkfile.isChecked());
			}
		});

		alert.show();
	}

	/**
	 * Rebuilds names, paths and filesList for filePath and binds a new SimpleAdapter to listView.
	 * Unless filePath is "/", two navigation rows come first: "." leading to "/" and ".." leading
	 * to the parent. For an unreadable folder listFiles gives null, so only those rows appear.
	 */
	private void setList(String filePath) {
		filesList.clear(); 
        names = new ArrayList<String>();
        paths = new ArrayList<String>();
        //將/設為根目錄
        FileFilter filter=new FileFilter(){
            private String[] filterstr=new String[]{".",};
            @Override
            public boolean accept(File pathname) {
                // filterstr has a single element, so the loop accepts any directory not named "."
                // and rejects every plain file.
                for(int i=0;i<filterstr.length;i++){
                    if(pathname.isDirectory() && !pathname.getName().equals(filterstr[i])){ //過濾出資料夾，不要權限
                        return true;
                    }
                }
                    return false;
                   
            }};
          File[] files=new File(filePath).listFiles(filter);
          Utils.sortFile(files, currentapiVersion);
          if(!filePath.equals("/")) {	
	          Map<String, Object> filesMap = new HashMap<String, Object>(); 
	          names.add("."); 
	          paths.add("/"); 
	          filesMap.put("image", fileImg[0]); 
	          filesMap.put("text", getString(R.string.folderroot)); 
	          filesList.add(filesMap); 

	          Map<String, Object> filesMap1 = new HashMap<String, Object>(); 
	          names.add("..");
	          paths.add(new File(filePath).getParent());
	          filesMap1.put("image", fileImg[0]); 
	          filesMap1.put("text", getString(R.string.folderprve)); 
	          filesList.add(filesMap1); 
          }
        if(files!=null) {
          for(int i = 0; i < files.length; i++) {  
            Map<String, Object> filesMap = new HashMap<String, Object>();  
            names.add(files[i].getName()); 
            paths.add(files[i].getPath());
            // The filter admits only directories, so this test holds for every entry it returned.
            if(files[i].isDirectory()) {  
              filesMap.put("image", fileImg[0]);  
              filesMap.put("text", files[i].getName());  
            } 
            filesList.add(filesMap);  
          } 
        }
        // Creates a new adapter on each call. The notifyDataSetChanged calls made after setList
        // act on this one, which is already bound.
        simpleAdapter = new SimpleAdapter(this, filesList, R.layout.folder_adapter, new String[] { "image", "text" }, new int[] { R.id.image, R.id.text });  
        listView.setAdapter(simpleAdapter); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press more than 2000 ms after the last hint shows the hint again and records the
		// time. A press within 2000 ms finishes the activity and ends the process with
		// System.exit(0). For example, presses at 10000 and 11500 ms exit, while presses at 10000
		// and 12500 ms show a second hint. Other keys go to the default handler.
		boolean ret = false;

		// 判斷按的是否為返回鍵
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 2秒內按下返回鍵兩次，離開
			if ((System.currentTimeMillis() - exitTime) > (2 * 1000)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_000),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	// 瀏覽圖片的結果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on PHOTO results that carry data. The picked content Uri is turned into a path
		// by Utils.getPath and opened in DrawEditActivity with state 1. Any exception is logged
		// under the tag "pic", and nothing opens.
		if (requestCode == PHOTO && data != null) {
			try {
				uri = null;
				if (data != null) {
					uri = data.getData();
				} else if (photoUri != null) {
					uri = photoUri;
				}
				Intent intent = new Intent();
				intent.setClass(DrawActivity.this,DrawEditActivity.class);
				intent.putExtra("path", Utils.getPath(this, uri));
				intent.putExtra("state",1);
				startActivity(intent);
			} catch (Exception e) {
				Log.e("pic", e.toString());
			}

		}
		// super runs for every request code, including ones this method already handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
