/*
 * Shows the GIF files from the emoticon folder in a horizontal Gallery and plays the selected one
 * in a layout through MovieGifView. It lets the user share, delete, or copy and move the files
 * into a storage folder picked in a folder-browser dialog. Folder paths come from an RWIni file,
 * and any key that is missing falls back to a default under external storage. The shared state is
 * `list`, with `viewid` as an index into it. `Init` rebuilds `list` and `refreshList` redraws from
 * it. After any file change, `Init` has to run before `refreshList` so that the adapter, the index
 * and the shown file agree.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.melvono.transmoman.tools.FileUtils;
import tw.melvono.transmoman.tools.GifHelper;
import tw.melvono.transmoman.tools.MemoryCache;
import tw.melvono.transmoman.tools.MovieGifView;
import tw.melvono.transmoman.tools.RWIni;
import tw.melvono.transmoman.tools.Utils;

/**
 * Receives Gallery selection callbacks itself, and can act as the view factory for a ViewSwitcher.
 */
public class EmotActivity extends Activity  implements  AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	 
	private Button btn_album,btn_share,btn_store,btn_del;
	private LinearLayout giflayout;
	private MovieGifView mView;
	private Movie mMovie;
	private long mMovieStart;
	private TextView txturl;
	private ImageSwitcher imageSwitcher;
	private ImageView imageView;
	private ImageAdapter imageAdapter;
	private Gallery gallery;
	/**
	 * GIF files read from emoticonpath by `Init`, in the order `listFiles` returns them; this is
	 * null when the folder cannot be listed.
	 */
	private File[] list;
	/**
	 * Absolute path of the file now shown, used as the share fallback when `list` is empty.
	 */
	private String shareurl="";
	/**
	 * Index into `list` of the shown file. Gallery position p maps to list index
	 * `list.length-1-p`. It can drop to -1 after a delete or a move, and `refreshList` then resets
	 * it to the last entry.
	 */
	private int viewid=0;
	private RWIni ini;
	private String root_sd=Environment.getExternalStorageDirectory().toString();
	private String transUrl_D=MainActivity.transUrl_D;
	private String transNewUrl_D=MainActivity.transNewUrl_D;
	private String transUrl_E=MainActivity.transUrl_E;
	private String transNewUrl_E=MainActivity.transNewUrl_E;
	private String transUrl_F=MainActivity.transUrl_F;
	private String transNewUrl_F=MainActivity.transNewUrl_F;
	/**
	 * Icons for the folder rows; `setList` takes index 0 for every row.
	 */
	private int[] fileImg={
			    R.drawable.directory,
                R.drawable.directory,
            };
	/**
	 * Target folder for export and save; the folder browser changes it and can write it back to
	 * the ini file.
	 */
	private String storepath_D;
	private String storepath_E;
	private String albumpath;
	private String emoticonpath;
	private String finishedpath;
	private String storepath_F;
	private File file; //原始資料夾
	private File file1;
	private ListView listView;
	private SimpleAdapter simpleAdapter;
	/**
	 * Row maps for the folder ListView. Row i here matches `names.get(i)` and `paths.get(i)`, and
	 * `setList` rebuilds all three together.
	 */
	private List<Map<String, Object>> filesList;
	private List<String> names;
	private List<String> paths;
	private String nowPath;
	private int currentapiVersion= Build.VERSION.SDK_INT;
    private PlayGifTask mGifTask;
    /**
     * Thumbnail cache keyed by absolute path, filled by `ImageAdapter.getView`.
     */
    private MemoryCache imageCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emot);
		ADV.useADV(this);
    	txturl=(TextView)findViewById(R.id.txturl);
		btn_album=(Button)findViewById(R.id.btn_album);
		btn_album.setOnClickListener(ViewClickListener);
		btn_album.setVisibility(View.GONE);
		btn_share=(Button)findViewById(R.id.btn_share);
		btn_share.setOnClickListener(ViewClickListener);
		btn_store=(Button)findViewById(R.id.btn_store);
		btn_store.setOnClickListener(ViewClickListener);
		btn_del=(Button)findViewById(R.id.btn_del);
		btn_del.setOnClickListener(ViewClickListener);
		// Any failure while loading the ini file is swallowed, so the null checks below supply the
		// defaults.
		try{
			ini=new RWIni();
			if(ini.load()){
				storepath_D=ini.get("storepath_D");
				storepath_E=ini.get("storepath_E");
				albumpath=ini.get("albumpath");
				emoticonpath=ini.get("emoticonpath");
                storepath_F=ini.get("storepath_F");
                finishedpath=ini.get("finishedpath");
			}
		}catch(Exception e){
		}
		// Only a null value, from a missing key or a failed load, falls back to the default under
		// root_sd.
		storepath_D = storepath_D==null? root_sd+transNewUrl_D : storepath_D;
        storepath_E = storepath_E==null? root_sd+transNewUrl_E : storepath_E;
        albumpath = albumpath == null? root_sd+transUrl_D : albumpath;
		emoticonpath = emoticonpath == null? root_sd+transUrl_E : emoticonpath;
		storepath_F = storepath_F==null? root_sd+transNewUrl_F : storepath_F;
		finishedpath = finishedpath == null? root_sd+transUrl_F : finishedpath;
		// Must run after the paths are resolved because it reads emoticonpath, and before the
		// adapter is set because `getCount` reads `list`.
		Init();
		gallery = (Gallery) findViewById(R.id.gallery);
        imageAdapter=new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);
		
        //Set the listener to update the TextView 
        gallery.setOnItemSelectedListener(this);
        giflayout=(LinearLayout)findViewById(R.id.iv);
        
        // The Gallery asks for item views only at layout, which comes after `onCreate` returns, so
        // the cache exists before `getView` first uses it.
        imageCache=new MemoryCache();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}
	/**
	 * Replaces `list` with the GIF files in emoticonpath and shows a message when there are none
	 * or the listing fails. It leaves `viewid` unchanged, so callers adjust it and then call
	 * `refreshList`.
	 */
	private void Init(){
		try{
        // Only names that end in ".gif", in any case, pass.
        FileFilter imageFilter = new FileFilter() {
            private String[]  filterstr = {"gif"};
			@Override
			public boolean accept(File file) {
				for(int i = 0 ; i < filterstr.length; i ++) {
					if(file.getName().toLowerCase(Locale.US).endsWith("."+filterstr[i])) {
						return true;
					}
				}
				return false;
			}
        };
		    file=new File(emoticonpath);
			list=file.listFiles(imageFilter);
			if(list==null||list.length==0){
			  txturl.setText(getString(R.string.msg_001));
			}
		}catch(Exception e){
			txturl.setText(getString(R.string.msg_001));
			Toast.makeText(this, getString(R.string.msg_001), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Copies each listed file whose name contains "bshn" into storepath_E with every "bshn"
	 * replaced by "jpg", registers the copy with MediaStore, and renames the source the same way.
	 * For example, "x_bshn.gif" becomes "x_jpg.gif". Afterwards `list` is re-read without the GIF
	 * filter, and any exception ends the loop silently.
	 */
	private void Transbshn(){
		if(list!=null&&list.length!=0){
			try{
				file1=new File(storepath_E);
				// `mkdir` creates only the last path level, so the parent of storepath_E must
				// already exist.
				if (!file1.exists()) 
					  file1.mkdir();
				   for(int i=0;i < list.length;i++){
					   if(list[i].getName().contains("bshn")){ 
						   String tmpName = list[i].getName().replace("bshn", "jpg");
						   String newPath = file1.getAbsolutePath() + File.separator + tmpName;
						   File tmp = new File(newPath);
						   FileUtils.copyFile(list[i].getAbsoluteFile(), tmp);
						   addImageGallery(tmp);
						   File tmp1 = new File(list[i].getAbsoluteFile().toString().replace("bshn", "jpg"));
						   list[i].renameTo(tmp1);
					   }
				   }
				   list=file.listFiles();
			}catch(Exception e){
			}
		}else{
		  txturl.setText(getString(R.string.msg_001));
		}
	}
	/**
	 * Copies every listed file into storepath_E, and when `chk` is false it moves them, deleting
	 * each source. For example, moving 3 files with `viewid` 2 leaves `viewid` at -1 and an empty
	 * `list`, so `refreshList` clears the player.
	 */
	private void ExportFiles(boolean chk){
		if(list!=null&&list.length!=0){
			Toast.makeText(this, getString(R.string.msg_003), Toast.LENGTH_SHORT).show();
			file1=new File(storepath_E);
			if (!file1.exists()) {
			  if(!file1.mkdir()){
				  Toast.makeText(this, getString(R.string.msg_004), Toast.LENGTH_SHORT).show();
				  return ;
			  }
			}
			for(int i=0;i < list.length;i++){ 
				  String tmpName = list[i].getName();
				  String newPath = file1.getAbsolutePath() + File.separator + tmpName;
				  File tmp = new File(newPath);
			      // A MediaStore row is inserted only when the target did not exist before the
			      // copy, which keeps repeat exports from adding duplicate rows.
			      if (!tmp.exists()) 
			    	  addImageGallery(tmp);
				  FileUtils.copyFile(list[i].getAbsoluteFile(), tmp);
				  // When storepath_E equals the emoticon folder, target and source are the same
				  // file; skipping the delete keeps it from removing the only copy.
				  if(!chk && !tmp.equals(list[i].getAbsoluteFile())){
				    list[i].delete();
					removeImageGallery(list[i].getAbsolutePath());
					// Each deleted source shifts the shown index down by one before `Init` and
					// `refreshList` rebuild the view.
					viewid--;
				  }
			}
			Init();
			refreshList();
			Toast.makeText(this, getString(R.string.msg_005), Toast.LENGTH_SHORT).show();
		}else{
		  Toast.makeText(this, getString(R.string.msg_002), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Does the same as `ExportFiles`, but only for `list[viewid]`. When moving from index 0,
	 * `viewid` becomes -1, and `refreshList` then shows the last remaining file.
	 */
	private void SaveAsFiles(boolean chk){
		if(list!=null&&list.length!=0){
			 file1=new File(storepath_E);
			 if (!file1.exists()) {
				 if(!file1.mkdir()){
					  Toast.makeText(this, getString(R.string.msg_007), Toast.LENGTH_SHORT).show();
					  return ;
				 }
		    }
			 String tmpName = list[viewid].getName();
			 String newPath = file1.getAbsolutePath() + File.separator + tmpName;
			 File tmp = new File(newPath);
		     if (!tmp.exists()) 
		    	 addImageGallery(tmp);
			 FileUtils.copyFile(list[viewid].getAbsoluteFile(), tmp);
			 if(!chk && !tmp.equals(list[viewid].getAbsoluteFile())){
			   list[viewid].delete();
			   removeImageGallery(list[viewid].getAbsolutePath());
			   viewid--;
			 }
			 Init();
			 refreshList();
			 Toast.makeText(this, getString(R.string.msg_008), Toast.LENGTH_SHORT).show();
		}else{
			 Toast.makeText(this, getString(R.string.msg_006), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Asks for confirmation before deleting the shown file. The button labels are swapped against
	 * the builder roles: "no" is the positive button and does nothing, and "yes" is the negative
	 * button and deletes.
	 */
	private void fileDel(){
        if(list!=null&&list.length!=0){
        	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
             alertDialog.setTitle(getString(R.string.del));
             alertDialog.setMessage(list[viewid].getAbsolutePath()+" \uff0c\n"+getString(R.string.msg_010));
             alertDialog.setPositiveButton(getString(R.string.no), null);
             alertDialog.setNegativeButton(getString(R.string.yes), 
                  new DialogInterface.OnClickListener(){	
                 public void onClick(DialogInterface dialog, int which) {
                     list[viewid].delete();
                     // The MediaStore row is matched by the path string, which stays valid after
                     // the file itself is gone.
                     removeImageGallery(list[viewid].getAbsolutePath());
                     // Success is judged by whether the file still exists, not by the return value
                     // of `delete`.
                     if(list[viewid].exists()){
                    	 Toast.makeText(getBaseContext(), getString(R.string.msg_011), 
                 			   Toast.LENGTH_SHORT).show();
                     }else if(!list[viewid].exists()){
                    	 Toast.makeText(getBaseContext(), getString(R.string.msg_012), 
                    			   Toast.LENGTH_SHORT).show();
                     }
                     Init();
                     // Runs after `Init`, so `refreshList` sees the new `list` and either the
                     // previous index or -1.
                     viewid=viewid-1;
                     refreshList();
                 }
              });
              alertDialog.show();
          }else{
		      Toast.makeText(this, getString(R.string.msg_009), Toast.LENGTH_SHORT).show();	  
		  }
	}
	/**
	 * Notifies the Gallery, then chooses what to show. If `viewid` is 0 or more it shows that
	 * entry; if `list` is empty it clears the player; if `viewid` is negative it shows the last
	 * entry. For example, deleting index 0 of 3 files gives -1 with 2 files left, so `viewid`
	 * becomes 1.
	 */
	private void refreshList(){
		 imageAdapter.notifyDataSetChanged();
         Log.e("del", "viewid "+viewid );
         if(viewid >-1) {
        	 shareurl=list[viewid].getAbsolutePath();
        	 Log.e("shareurl", shareurl);
             setGIF(shareurl);
	  		 txturl.setText(getString(R.string.filename)+list[viewid].getName());
         }else if(list.length==0){
     	     setGIF("");
     		 txturl.setText("");
         }else if((list.length>0)&&(viewid<0)){
        	 viewid=list.length-1;
        	 shareurl=list[viewid].getAbsolutePath();
             setGIF(shareurl);
	  		 txturl.setText(getString(R.string.filename)+list[viewid].getName());
         }
	}
	/**
	 * Routes each of the four buttons to its action; `btn_album` is hidden in `onCreate`.
	 */
	private View.OnClickListener ViewClickListener=new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_album:
				openAlbum();
				break;
			case R.id.btn_share:
				openShare();
				break;
			case R.id.btn_store:
			    showDialog();
				break;
			case R.id.btn_del:
				fileDel();
				break;
			default:
			    break;
			}
		}
	};
	public void openAlbum() {
	    Intent intent=new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_VIEW);
	    startActivity(intent);
	}
	
	/**
	 * Shares `list[viewid]` as a file URI. When `list` is empty it parses shareurl instead, and
	 * when `list` is null it adds no stream extra.
	 */
	public void openShare() {
		Intent it =new Intent(Intent.ACTION_SEND);
		it.setType("image/*");
		if(list!=null){
		 if(list.length>0)
		   it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(list[viewid]));
		 else
		   it.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareurl));
		}
		startActivity(Intent.createChooser(it, getString(R.string.share)));
	}

	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// Every registered file is typed image/jpeg, whatever its real format.
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	/**
	 * Deletes the MediaStore rows whose DATA column equals `url` exactly, using a bound argument.
	 */
	private void removeImageGallery(String url) {
		Uri uri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] params={url};
		getContentResolver().delete(uri,MediaStore.Images.Media.DATA+" = ?", params);
	}
	
	/**
	 * Builds each ImageSwitcher child as a full-size ImageView on black that keeps the image
	 * aspect ratio.
	 */
	@Override
	public View makeView() {
	   ImageView i = new ImageView(this);
       i.setBackgroundColor(0xFF000000);
       i.setScaleType(ImageView.ScaleType.FIT_CENTER);
       i.setLayoutParams(new FrameLayout.LayoutParams(
       FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
       Log.e("makeView", "makeview");
      return i;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if(list!=null){
		 // Reverses the Gallery order. With 5 files, position 0 gives `viewid` 4, so the last
		 // entry of `list` comes first in the strip.
		 viewid=list.length-1-position;
		 shareurl=list[viewid].getAbsolutePath();
		 txturl.setText(getString(R.string.filename)+list[viewid].getName());
		 setGIF(shareurl);
		}
	}
	/**
	 * Replaces the contents of `giflayout` with a new MovieGifView for `path`. Any exception is
	 * logged, not rethrown.
	 */
	private void setGIF(String path){
        try{
        	giflayout.removeAllViews();
        
	        InputStream is = null;
		
			// Opens and closes the file only as a probe. A missing file is logged by
			// `printStackTrace`, and the view is still added below.
			try {
				 is = new BufferedInputStream(new FileInputStream(new File(path)));
				 is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		    MovieGifView m=new MovieGifView(this);
	        m.setGifFile(new File(path));
		    giflayout.addView(m);
        }catch(Exception e){
        	Log.e("GIF", e.toString());
        }
	}
	/**
	 * View that plays a GIF through `android.graphics.Movie`. The decoded movie and its start time
	 * live in fields of the activity, so instances share them.
	 */
	class CustomGifView extends View {
		public CustomGifView(Context context, InputStream stream){
		    super(context);
		    mMovie = Movie.decodeStream(stream);
		}
		@Override
		public void onDraw(Canvas canvas) {
		     long now = SystemClock.uptimeMillis();
		     // The first drawn frame fixes the start time, and later frames measure from it.
		     if(mMovieStart == 0) { 
		          mMovieStart = now;
		     }
		     if(mMovie != null) {
		          int dur = mMovie.duration();
		          // A movie that reports zero duration loops every 1000 ms, which also keeps the
		          // modulo below from dividing by zero.
		          if(dur == 0) {
		               dur = 1000;
		          }

		          // For example, 2500 ms after the start with a 1000 ms duration, this gives frame
		          // time 500.
		          int relTime = (int) ((now - mMovieStart) % dur);
		          mMovie.setTime(relTime);
		          mMovie.draw(canvas, 0, 0);
		          // Requests another draw at once, so the animation keeps running while the view
		          // is attached.
		          invalidate();
		     }
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
    /**
     * Gallery adapter over list in reverse order. Thumbnails are cached by absolute path in
     * imageCache, so a thumbnail is decoded only once per path.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        int mGalleryItemBackground;

        /**
         * Reads the first attribute of the Gallery styleable as the item background resource, with
         * 0 when it is absent, then recycles the TypedArray.
         */
        public ImageAdapter(Context c) {
            mContext = c;
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
        }
        public int getCount() {
           return (list!=null?list.length:0);
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Builds a fresh 240 by 288 pixel ImageView for each call without reusing `convertView`.
         * Position p shows `list[list.length-1-p]`, matching the index that `onItemSelected`
         * computes. When `list` is null the view is returned empty.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);
        	if(list!=null){
	            String ss=list[list.length-1-position].getAbsolutePath();
	            Bitmap bitmap=imageCache.get(ss) ;
	        	if(bitmap==null){
	        		bitmap=Utils.getPhotoItem(ss, 3);
	        		imageCache.put(
	        				ss
	        				, bitmap);
	            }
	            i.setImageBitmap(bitmap); 
	            i.setScaleType(ImageView.ScaleType.FIT_XY);
	            i.setLayoutParams(new Gallery.LayoutParams(240, 288));
	            i.setBackgroundResource(mGalleryItemBackground);
        	}
            return i;
        }
    }
    
    /**
     * Shows the store dialog, where the checkbox chooses copy (checked, the default) or move. "One
     * file" calls `SaveAsFiles`, "export" calls `ExportFiles`, and "no" does nothing. The folder
     * button opens a browser that can navigate, create, rename and delete folders under
     * storepath_E.
     */
    private void showDialog(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alert.setTitle(getString(R.string.store));
        View inputView = inflater.inflate(R.layout.custom_export, null);
        alert.setView(inputView);

        // This local shadows the activity field, so path updates below change the label inside the
        // dialog, not the main screen.
        final TextView txturl=(TextView)inputView.findViewById(R.id.txturl);
        final CheckBox chkfile = (CheckBox)inputView.findViewById(R.id.chkfile);
        chkfile.setChecked(true);
        txturl.setText(getString(R.string.path)+"\n"+storepath_E);
        Button btnfolder=(Button)inputView.findViewById(R.id.btnfolder);
        btnfolder.setOnClickListener(
        		new View.OnClickListener() {
        		 @Override
        		 public void onClick(View v) {
                	 nowPath = "/";
                	 AlertDialog.Builder folder_alert = new AlertDialog.Builder(EmotActivity.this);
                	 LayoutInflater folderinflater = getLayoutInflater();
                     View inputView = folderinflater.inflate(R.layout.folder_view, null);
                     final TextView txtfolder=(TextView) inputView.findViewById(R.id.txtpath); 
                     txtfolder.setText(getString(R.string.path)+"\n"+storepath_E);
           
                     folder_alert.setTitle(getString(R.string.folder));
                     folder_alert.setView(inputView);
                     // `listView` must be assigned before `setList` runs, because `setList` binds
                     // its adapter to it.
                     listView = (ListView)inputView.findViewById(R.id.listView);
                	 listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 	    		 public void onItemClick (AdapterView<?> parent, View view, int position,long id) {
					 		   File file=new File(paths.get(position));
					 		   nowPath = new File(paths.get(position)).getParent();
			    			   // Only readable folders can be entered. Entering one changes
			    			   // storepath_E in memory at once, while "yes" in the browser is what
			    			   // writes it to the ini file.
			    			   if (file.canRead() && file.isDirectory())
			    			   {
			    				   storepath_E =paths.get(position);
					    	       setList(storepath_E);
			    				   txtfolder.setText(getString(R.string.path)+"\n"+storepath_E);
					    	      }
			    			   }
			    		 	});
                	 
                	 
                	 listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                		 public boolean onItemLongClick(AdapterView<?> arg0,
                				 View arg1, int arg2, long arg3) {
                			 // Copied into a final local so the nested dialog listeners can use
                			 // the row index.
                			 final int position = arg2;
                			 String[] editor = { getString(R.string.rename),getString(R.string.btn_del)};
                			 new AlertDialog.Builder(EmotActivity.this)
                			 .setTitle(names.get(arg2))
                			 .setItems(editor,new DialogInterface.OnClickListener() {
                				 public void onClick(DialogInterface arg0, int which) {
                					 switch (which) {
                					 case 0:
                						 final View v = LayoutInflater
                							.from(EmotActivity.this)
                							.inflate(R.layout.edit_view, null);
                							final EditText editText = (EditText) v
                							.findViewById(R.id.editfolder);
                							editText.setText(names.get(position));
                							
                							new AlertDialog.Builder(EmotActivity.this)
                							.setTitle(getString(R.string.rename))
                							.setView(v)
                							.setNegativeButton(R.string.yes,
                							new DialogInterface.OnClickListener() {
                							public void onClick(DialogInterface arg0,
                							int arg1) {
                							File f = new File(paths.get(position));
                							// A rename is tried only when the target itself
                							// reports it is writable. The new name is joined to
                							// the parent with "/", and the list is then reloaded
                							// from that parent.
                							if(f.canWrite()){
                							String newPath = f.getParent() + "/"
                							+ editText.getText().toString();
                							String nametmp=names.get(position);
                							boolean renamed = f.renameTo(new File(newPath));
                							setList(f.getParent());
                							simpleAdapter.notifyDataSetChanged();
                							Toast.makeText(
                							EmotActivity.this,
                							renamed ? nametmp+" "+getString(R.string.msg_017) : getString(R.string.msg_013),
                							Toast.LENGTH_LONG)
                							.show();
                							}else{
                								new AlertDialog.Builder(EmotActivity.this)
                								.setMessage(getString(R.string.msg_013))
                								.setPositiveButton(R.string.yes, null).show();
                							}
                							}
                							}).setPositiveButton(R.string.no, null).show();
                							break;
                							case 1:
                							new AlertDialog.Builder(EmotActivity.this)
                							.setTitle(getString(R.string.btn_del))
                							.setMessage("["+names.get(position)+"], "+getString(R.string.msg_014))
                							.setNegativeButton(R.string.yes,
                							new DialogInterface.OnClickListener() {
                							public void onClick(DialogInterface arg0,
                							int arg1) {
                							String nametmp=names.get(position);
                							File f = new File(paths.get(position));
                							// delete() fails on a non-empty folder, and the toast
                							// says so.
                							boolean deleted = f.delete();
                							setList(storepath_E);
                							simpleAdapter.notifyDataSetChanged();
                							Toast.makeText(
                							EmotActivity.this,
                							deleted ? nametmp+" "+getString(R.string.msg_012) : getString(R.string.msg_011),
                							Toast.LENGTH_LONG ).show();
                							}
                							}).setPositiveButton(R.string.no, null)
                							.show();
                							break;
                							}
                				 }
                			 }).show();
                			 return true;
                		 }
                	 });
        	         Button btncreatefolder=(Button)inputView.findViewById(R.id.btncreatefolder);
        	         btncreatefolder.setOnClickListener(
        	         		new View.OnClickListener() {
        	         	 @Override
        	         	 public void onClick(View v) {
        	         	     AlertDialog.Builder edit_alert = new AlertDialog.Builder(EmotActivity.this);
        	         	     LayoutInflater editinflater = getLayoutInflater();
        	         	     View inputView = editinflater.inflate(R.layout.edit_view, null);
        	         	     final EditText editfolder = (EditText) inputView.findViewById(R.id.editfolder);
        	         	     editfolder.setText("New Folder");
        	         	     edit_alert.setTitle(getString(R.string.create));
        	         	     edit_alert.setView(inputView); //配置給dialog
        	         	     edit_alert.setPositiveButton(R.string.no, null);
        	         	     edit_alert.setNegativeButton(R.string.yes, 
                	         	  new DialogInterface.OnClickListener(){	
 
        	         	     public void onClick(DialogInterface dialog, int whichButton) {
        	         	    	  // The name typed by the user is joined under the folder now
        	         	    	  // browsed, and creation is tried only when that folder is
        	         	    	  // writable and the name is not already taken.
        	         	    	  String str=storepath_E+"/"+editfolder.getText();
        	         	    	  File file=new File(str);
        	         	    	  File filefolder=new File(storepath_E);
        	         	    	  if(filefolder.canWrite()){
        	         	    	   if(!file.exists()){
        	         	    		  file.mkdir();
        	         	    		  // The duration value 1 equals `Toast.LENGTH_LONG`.
        	         	    		  Toast.makeText(EmotActivity.this, editfolder.getText()+" "+getString(R.string.msg_015), 
        	            					   1).show();
        	         	    		  setList(storepath_E);
        	         	    		  simpleAdapter.notifyDataSetChanged();
        	         	    	   }else{
        	         	    		  Toast.makeText(EmotActivity.this, editfolder.getText()+" "+getString(R.string.msg_016), 
        	         					   1).show();
        	         	    	   }
        	         	    	  }else{
        	         	    		 Toast.makeText(EmotActivity.this, editfolder.getText()+" "+getString(R.string.msg_004), 
              	         					   1).show();
        	         	    	  }
        	         	     }
        	         	 });
        	         	 edit_alert.show();
        	          }
        	         });
        	         // Must be created before the first `setList`, which clears it.
        	         filesList = new ArrayList<Map<String, Object>>();
        	         setList(storepath_E);
        	         folder_alert.setPositiveButton(R.string.no, null);
        	         folder_alert.setNegativeButton(R.string.yes, 
                	  new DialogInterface.OnClickListener(){
        		     // Updates the path label of the store dialog and saves storepath_E to the ini
        		     // file.
        		     public void onClick(DialogInterface dialog, int whichButton) {
        		    	txturl.setText(getString(R.string.path)+"\n"+storepath_E);
        		    	ini.set("storepath_E",storepath_E);
        		        ini.store();
        		     }
        		   });
        	         folder_alert.show();
        	 }});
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
     * Rebuilds the folder rows for `filePath` and binds a new SimpleAdapter to `listView`. Below
     * any path other than "/", two rows come first: "." leads to "/" and ".." leads to the parent.
     * For example, "/sdcard/Pictures" lists the root, then "/sdcard", then its subfolders.
     */
    private void setList(String filePath)
    {
    filesList.clear();
    names = new ArrayList<String>();
    paths = new ArrayList<String>();
    // Only directories pass, so plain files never appear in the browser.
    FileFilter folderFilter = new FileFilter() {
        private String[]  filterstr = {"."};
		@Override
		public boolean accept(File file) {
			for(int i = 0 ; i < filterstr.length; i ++) {
				if(file.isDirectory() && (!file.getName().equals(filterstr[i]))) {
					return true;
				}
			}
			return false;
		}
    };
      //獲取當前目錄
      File[] files = new File(filePath).listFiles(folderFilter);
      // Puts folders before files and sorts each group by name, ignoring case; a null entry sorts
      // after a non-null one.
      Comparator<File> comparator = new Comparator<File>() {
    	    @Override
    		public int compare(File f1, File f2) {
    			int result = -1;
    			if (f1 != null && f2 != null) {
    				if (f1.isDirectory() && f2.isDirectory()) {
    					result = f1.getName().compareToIgnoreCase(f2.getName());
    				} else if (f1.isDirectory() && !f2.isDirectory()) {
    					result = -1;
    				} else if (f2.isDirectory() && !f1.isDirectory()) {
    					result = 1;
    				} else {
    					result = f1.getName().compareToIgnoreCase(f2.getName());
    				}
    			} else if (f1 != null) {
    			    result = 1;
    			} else {
    			    result = -1;
    			}
    			return result;
    		}
    	  };
    	// When the folder cannot be listed, `files` is null, so the sort throws and is caught
    	// here, and the null check below skips the loop.
    	try{
    	  if(currentapiVersion>8)
    	    Arrays.sort(files,comparator);
    	}catch(Exception e){}
    	if(!filePath.equals("/")){
    		Map<String, Object> files_map0 = new HashMap<String, Object>();
    		names.add(".");
    		paths.add("/");
    		files_map0.put("image", fileImg[0]);
    		files_map0.put("text", getString(R.string.folderroot));
    		filesList.add(files_map0);
    		
    		Map<String, Object> files_map1 = new HashMap<String, Object>();
    		names.add("..");
    		paths.add(new File(filePath).getParent());
      		files_map1.put("image", fileImg[0]);
      		files_map1.put("text", getString(R.string.folderprve));
      		filesList.add(files_map1);
    		}
    	if (files != null) {
    			for (int i = 0; i < files.length; i++) {
    				Map<String, Object> files_map = new HashMap<String, Object>();
    				names.add(files[i].getName());
    				paths.add(files[i].getPath());
    				// Every entry here is a folder because of the filter, so each row gets the
    				// folder icon and its name.
    				if (files[i].isDirectory()) {
    					files_map.put("image", fileImg[0]);
    					files_map.put("text", files[i].getName());

    				}
    				filesList.add(files_map);
    			}
    		}
    	//在簡單配置適配器中使用我們創建的Map
    	simpleAdapter = new SimpleAdapter(this, filesList,
    		R.layout.folder_adapter, new String[] { "image", "text" },
    			new int[] { R.id.image, R.id.text });
    	listView.setAdapter(simpleAdapter);
    }
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	   
	}
	/**
	 * Time of the last back press that showed the exit hint, 0 before the first one.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean flag;
		// Only a second back press within 2000 ms of the hint ends the app. For example, presses
		// at t and t+1500 exit, while a press at t+2500 shows the hint again and restarts the
		// window.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), getString(R.string.msg_000), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				
			} else {
				finish   ();   
				// Ends the whole process right after finishing the activity.
				System.exit(0);  
			} 
		flag=true; 
		}else{
		flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
    /**
     * Plays decoded GIF frames on an ImageView by reposting itself on the view's message queue
     * with each frame's delay. `start` posts the first step and `stop` ends the loop and frees the
     * frames.
     */
    private static class PlayGifTask implements Runnable {

        int i = 0;
        GifHelper.GifFrame[] frames;
        ImageView iv;

        public PlayGifTask(ImageView iv, GifHelper.GifFrame[] frames) {
            this.iv = iv;
            this.frames = frames;
        }

        @Override
        public void run() {
            // Recycled bitmaps are skipped, but the timing still advances.
            if (!frames[i].image.isRecycled()) {
                iv.setImageBitmap(frames[i].image);
            }
            // Posts the next step with this frame's delay, then wraps the index. With 3 frames,
            // the index runs 0, 1, 2, 0.
            iv.postDelayed(this, frames[i++].delay);
            i %= frames.length;
        }

        public void start() {
            iv.post(this);
        }

        /**
         * Removes pending steps before recycling the frame bitmaps and dropping the view and frame
         * references.
         */
        public void stop() {
            if (iv != null) {
                iv.removeCallbacks(this);
            }
            iv = null;
            if (frames != null) {
                for (GifHelper.GifFrame frame : frames) {
                    if (frame.image != null && !frame.image.isRecycled()) {
                        frame.image.recycle();
                        frame.image = null;
                    }
                }
                frames = null;
            }
        }
    }
}
