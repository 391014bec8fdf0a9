/*
 * Lets the user crop the picture to a centred square, rotate it by 90 degrees or flip it, working
 * from the bitmap held in DrawImage. Edits stack on tmpBitmap while mBitmap keeps the starting
 * picture for reset. Save writes tmpBitmap back to DrawImage and returns RESULT_OK, and cancel
 * returns RESULT_CANCELED.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tw.melvono.transmoman.util.EditImage;

/// 圖片編輯 1.裁切圖片 2.圖片角度轉正 ///
public class DrawEditEditorActivity extends Activity{
    private ImageView imageview;//顯示圖片
    private Bitmap mBitmap;     //圖片
    private Bitmap tmpBitmap; //暫存圖片
    private EditImage editimage; // 圖片編輯
    private Button clipBtn,rotaryBtn;// 裁切、圖片角度轉正
    private FrameLayout clipmenu,rotarymenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       setContentView(R.layout.draw_edit_editor);

       mBitmap = DrawImage.getBitmap();
       imageview=(ImageView)findViewById(R.id.editor_img);
       imageview.setImageBitmap(mBitmap);
       clipBtn=(Button)findViewById(R.id.btnclip);
       rotaryBtn=(Button)findViewById(R.id.btnrotary);
       clipBtn.setSelected(true);
       clipmenu=(FrameLayout)findViewById(R.id.clipmenu);
       rotarymenu=(FrameLayout)findViewById(R.id.rotarymenu);
       // The rotation menu starts visible and the crop tab button is hidden.
       rotarymenu.setVisibility(FrameLayout.VISIBLE);
       clipBtn.setVisibility(FrameLayout.GONE);
       tmpBitmap = mBitmap;
       editimage = new EditImage();
    }

  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.save:
        // If there is no working picture, the screen closes without setting a result, which an
        // activity reports as RESULT_CANCELED.
        if (tmpBitmap != null) {
          DrawImage.setBitmap(tmpBitmap);
          setResult(RESULT_OK);
        }
        finish();
        break;
      case R.id.cancel:
          setResult(RESULT_CANCELED);
          finish();
          break;
      case R.id.btnclip:  // 顯示裁切menu //
          rotaryBtn.setSelected(false);
          clipBtn.setSelected(true);
          rotarymenu.setVisibility(FrameLayout.GONE);
          clipmenu.setVisibility(FrameLayout.VISIBLE);
          break;
      case R.id.btnrotary: // 顯示旋轉menu
          rotaryBtn.setSelected(true);
          clipBtn.setSelected(false);
          rotarymenu.setVisibility(FrameLayout.VISIBLE);
          clipmenu.setVisibility(FrameLayout.GONE);
          break;

      }
  }

  public void onClickClip(View v){
      int width;
      switch(v.getId()){
          case R.id.btncliptyes: //裁切圖片
              int w = tmpBitmap.getWidth();
              int h = tmpBitmap.getHeight();
              // Crops the largest centred square: for a 400 by 300 picture, width is 300, retX is
              // (400 - 300) / 2 = 50 and retY is 0, so columns 50 to 349 are kept.
              width = w > h ? h : w;
              int retX = w > h ? (w - h) / 2 : 0;
              int retY = w > h ? 0 : (h - w) / 2;
              tmpBitmap = Bitmap.createBitmap(tmpBitmap, retX, retY, width,width,null, false);
            break;
          case R.id.btnreset://重置圖片
              // Reset returns to the picture this screen opened with, dropping every crop, turn
              // and flip made since.
              tmpBitmap = mBitmap;
            break;
          case R.id.ibtnrotary_l://圖片轉為向左方向
              // Negative degrees turn the picture left and positive degrees turn it right; each
              // turn builds on the previous result.
              tmpBitmap = editimage.rotate(tmpBitmap, (float) -90.0);
            break;
          case R.id.ibtnrotary_r://圖片轉為向右方向
              tmpBitmap = editimage.rotate(tmpBitmap, (float) 90.0);
            break;
          case R.id.ibtnReversion_lf://圖片轉為左右反轉
              tmpBitmap = editimage.reverse(tmpBitmap, 0);
            break;
          case R.id.ibtnReversion_ub://圖片轉為上下反轉
              tmpBitmap = editimage.reverse(tmpBitmap, 1);
            break;
          default:
            break;
              }
      // The view is refreshed after every button, including unknown ones.
      imageview.setImageBitmap(tmpBitmap);
      }
}
