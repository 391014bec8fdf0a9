/*
 * Runs the picture-editing screen: it loads the image named by the "path" extra, turns it upright,
 * scales it and shows it in a CropImageView, while background threads scan sticker folders into
 * static lists. Each toolbar button opens a sub-screen for a result. The edit, tone and icon
 * screens exchange the picture through the static DrawImage holder, while the frame and text
 * screens pass it as encoded bytes in a "bmp" extra. A successful result marks the picture
 * changed, so the back key then asks before leaving. Saving writes to the configured folder,
 * registers the file in the media store, broadcasts and closes.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import tw.melvono.transmoman.tools.RWIni;
import tw.melvono.transmoman.tools.Utils;
import tw.melvono.transmoman.util.EditImage;
import tw.melvono.transmoman.util.ImageFrameAdder;
import tw.melvono.transmoman.view.CropImageView;

/// 圖片編輯 ///
public class DrawEditActivity extends Activity {

  /**
   * Filled by the background scans started in onCreate; each scan clears its list and then appends
   * file paths, so a reader may find a list partly built while its scan runs.
   */
  public static List<String> paths = new ArrayList<String>();//爬Line貼圖Path
  public static List<String> emotpaths = new ArrayList<String>();
  public static List<String> beetalkpaths = new ArrayList<String>(); //beetalk的
  public static List<String> linecamerapaths = new ArrayList<String>();

  // 指令Flag //
  private final int FLAG_EDIT = 1;
  private final int FLAG_TONE = 2;
  private final int FLAG_FRAME_ADD = 3;
  private final int FLAG_TEXT = 4;
  private final int FLAG_ICON = 5;

  private Bitmap mBitmap; // 圖片
  private Bitmap mTmpBmp; // 圖片
  private EditImage mEditImage; // 圖片編輯
  private ImageFrameAdder mImageFrame;// 圖片框架
  private CropImageView mImageView; // 顯示圖片
  /**
   * Set by onActivityResult on any RESULT_OK and read by onKeyDown to decide whether leaving needs
   * confirmation.
   */
  private boolean state = false; // 有無修改
  /**
   * Taken from the "state" extra, 1 when absent, and handed to saveToLocal when saving.
   */
  private int stateuse = 0;

  // LINE PATH //
  private String root_sd = Environment.getExternalStorageDirectory().toString();
  private String linepng = Commons.LINEPNG;
  private String linecamerapng = Commons.LINECAMERPNG;
  private String wechatpng = Commons.WECHATPNG;
  private String beetalk = Commons.BEETALKPNG;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_draw_edit);
    Intent intent = getIntent();
    String path = intent.getStringExtra("path");
    stateuse = intent.getIntExtra("state", 1);
    // A missing or empty path leaves nothing to edit, so the screen shows a message and closes.
    if (path == null || "".equals(path)) {
      Toast.makeText(this, R.string.msg_027, Toast.LENGTH_SHORT).show();
      finish();
    } else {
      DisplayMetrics mPhone = Utils.getWindows(getWindow());
      BitmapFactory.Options mOptions = new BitmapFactory.Options();
      mOptions.inSampleSize = 1;
      //讀取圖片
      mBitmap = BitmapFactory.decodeFile(path, mOptions);
      // A file that is not a picture decodes to null; there is nothing to edit then either.
      if (mBitmap == null) {
        Toast.makeText(this, R.string.msg_026, Toast.LENGTH_SHORT).show();
        finish();
        return;
      }
      //判斷圖片方向並轉成正位
      int degree = Utils.readPictureDegree(path);
      mBitmap = Utils.rotateBitmap(degree, mBitmap);

      // 依照圖片長寬取較短的邊為其縮放基準 //
      if (mBitmap.getWidth() > mBitmap.getHeight()) {
        mBitmap = Utils.ScalePic(mBitmap, mPhone.heightPixels);
      } else {
        mBitmap = Utils.ScalePic(mBitmap, mPhone.widthPixels);
      }

      // DrawImage is seeded with the scaled picture because the edit, tone and icon screens read
      // their starting image from it.
      DrawImage.setBitmap(mBitmap);
      mImageView = (CropImageView) findViewById(R.id.crop_image);
      mImageView.setAdjustViewBounds(true);
      mImageView.setImageBitmap(mBitmap);
      mImageView.setImageBitmapResetBase(mBitmap, true);
      mEditImage = new EditImage(this, mImageView, mBitmap);
      mImageFrame = new ImageFrameAdder(this, mImageView, mBitmap);
      mImageView.setEditImage(mEditImage);
      // Each sticker folder is scanned on its own thread so the recursive directory walk does not
      // hold up onCreate; the threads run independently and finish in no fixed order.
      new Thread(new Runnable() {
        public void run() {
          paths.clear();
          setList(root_sd + linepng, paths);
        }
      }).start();
      new Thread(new Runnable() {
        public void run() {
          emotpaths.clear();
          setList(root_sd + MainActivity.transUrl_E, emotpaths);
        }
      }).start();
      new Thread(new Runnable() {
        public void run() {
          beetalkpaths.clear();
          setList(root_sd + beetalk, beetalkpaths);
        }
      }).start();
      new Thread(new Runnable() {
        public void run() {
          linecamerapaths.clear();
          setList(root_sd + linecamerapng, linecamerapaths);
        }
      }).start();
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.save:
      // 存檔 //
      String path="";
      RWIni ini=new RWIni();
      // The save folder comes from the storepath_D setting; if the settings fail to load or the
      // value is empty, the tap does nothing.
      if(ini.load()){
        path = ini.get("storepath_D");
      }
      if(path==null || "".equals(path)){
         return ;
      }
      File f = new File(path);
      // mkdir creates only the last folder of the path, so if its parent folder is missing, the
      // folder is not created.
      if (!f.exists()) {f.mkdir();}
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setMessage(getString(R.string.path) + path);
      alertDialog.setPositiveButton(getString(R.string.no), null);
      // The button labelled yes is set as the negative button and carries the save; the one
      // labelled no only dismisses the dialog.
      alertDialog.setNegativeButton(getString(R.string.yes),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
              // 存檔 //
              String path = mEditImage.saveToLocal(mBitmap,stateuse);
              // 記錄至圖片庫 //
              ContentValues values = new ContentValues();
              // The returned path is registered in the media store as a JPEG so gallery apps can
              // list it.
              values.put(MediaStore.Images.Media.DATA, path);
              values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
              DrawEditActivity.this.getContentResolver().insert(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              Toast.makeText(DrawEditActivity.this,
              path + " "+getString(R.string.msg_021),
              Toast.LENGTH_LONG).show();
              setResult(RESULT_OK);
              // Sent after saving so that receivers of this action learn a file was written.
              Intent it = new Intent("tw.melvono.MY_BROADCAST1");
              sendBroadcast(it);
              finish();
            }
       });
      alertDialog.show();


        break;
      case R.id.cancel: // 取消 //
        setResult(RESULT_CANCELED);
        finish();
        break;
      case R.id.edit: // 圖片編輯 //
        Intent intent = new Intent(this, DrawEditEditorActivity.class);
        startActivityForResult(intent, FLAG_EDIT);
        break;
      case R.id.tone: // 語調變換 //
        intent = new Intent(this, DrawEditToneActivity.class);
        startActivityForResult(intent, FLAG_TONE);
        break;
      case R.id.frame: // 添加框架 //
        intent = new Intent(this, DrawEditFrameActivity.class);
        // The frame and text screens get the picture as encoded bytes in the "bmp" extra and
        // return it the same way, unlike edit, tone and icon, which use DrawImage.
        intent.putExtra("bmp", Utils.getEncode(mBitmap));
        startActivityForResult(intent, FLAG_FRAME_ADD);
        break;
      case R.id.text: // 寫字 //
        intent = new Intent(this, DrawEditTextActivity.class);
        intent.putExtra("bmp", Utils.getEncode(mBitmap));
        startActivityForResult(intent, FLAG_TEXT);
        break;
      case R.id.icon: // 添加圖示 //
        intent = new Intent(this, DrawEditIconActivity.class);
        startActivityForResult(intent, FLAG_ICON);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any successful sub-screen marks the picture changed, whichever request it answers.
    if (resultCode == RESULT_OK) {
      state = true;
    }
    Bitmap map = null;
    BitmapFactory.Options opts = null;
    switch (requestCode) {
      case FLAG_EDIT: // 圖片編輯 //
        if (resultCode == RESULT_OK) {
          mBitmap = DrawImage.getBitmap();
          mImageView.setImageBitmap(mBitmap);
        }
        break;
      case FLAG_TONE: // 語調變化 //
        if (resultCode == RESULT_OK) {
          mBitmap = DrawImage.getBitmap();
          mImageView.setImageBitmap(mBitmap);
        }
        break;
      case FLAG_FRAME_ADD: // 添加框架 //
        if (resultCode == RESULT_OK) {
          // The returned bytes are decoded into a new bitmap that replaces mBitmap for display and
          // for saving.
          byte[] image = data.getExtras().getByteArray("bmp");
          mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
          mImageView.setImageBitmap(mBitmap);
        }
        break;
      case FLAG_TEXT:  // 寫字 //
        if (resultCode == RESULT_OK) {
          byte[] image = data.getExtras().getByteArray("bmp");
          mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
          mImageView.setImageBitmap(mBitmap);
          // The edit, tone and icon screens start from DrawImage, so it must hold the text too.
          DrawImage.setBitmap(mBitmap);
        }
        break;
      case FLAG_ICON:  // 添加圖示 //
        if (resultCode == RESULT_OK) {

          opts = new BitmapFactory.Options();
          opts.inSampleSize = 0;
          try{
              // An OutOfMemoryError while fetching the shared bitmap is logged and followed by a
              // garbage collection request instead of crashing the screen.
              map= DrawImage.getBitmap();
          }catch( OutOfMemoryError e ) {
              Log.e("oom",e.toString());
              System.gc();
              System.runFinalization();
          }

          BitmapDrawable bd = new BitmapDrawable(getResources(), map);
          mImageView.setImageDrawable(bd);
          mBitmap=map;
        }
        break;
      default:
        break;
    }
  }//end of onActivityResult


  /// 掃描sdcard的線情貼圖 ///
  private void setList(String filePath, List<String> tmp) {
    // Rejects any entry, file or folder, whose name contains one of the keywords; for example
    // 12_key.png and a folder named main are skipped, while 12.png is kept.
    FileFilter filter = new FileFilter() {
      // 過濾包含關鍵字的檔名 //
      String[] filterstr = { "key", "main", "preview", "thumbnail", ".nomedia",
          "_o", "gif" };

      @Override
      public boolean accept(File pathname) {
        for (int i = 0; i < filterstr.length; i++) {
          if (pathname != null && pathname.getName().contains(filterstr[i]))
            return false;
        }
        return true;
      }
    };
    // 建立列表 //
    File[] files = new File(filePath).listFiles(filter);
    // listFiles returns null when the folder is missing or cannot be read, so nothing is added
    // then.
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          // Folders are walked recursively, depth first, into the same list, so it ends up holding
          // file paths from every level.
          setList(file.getAbsolutePath(), tmp);
        } else {
          tmp.add(file.getPath());
        }
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the key-down of back is handled here; returning true keeps the default back handling
    // from also closing the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (state) {
        // With changes made, the user must confirm; the yes button is again the negative one and
        // closes the screen, while no just dismisses.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(getString(R.string.msg_020));
        b.setPositiveButton(getString(R.string.no), null);
        b.setNegativeButton(getString(R.string.yes), new
        DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
              finish();
          }
        });
        b.show();
      } else {
        finish();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


}
