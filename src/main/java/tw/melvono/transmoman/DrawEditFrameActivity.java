/*
 * Receives the picture as encoded bytes in the "bmp" extra and shows it. On save it returns the
 * picture re-encoded under the same key with RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import tw.melvono.transmoman.tools.Utils;

/// 圖片編輯=>添加框架 ///
public class DrawEditFrameActivity extends Activity{

    private ImageView imageview;// 顯示圖片
    private Bitmap mBitmap; // 圖片
    private Bitmap tmpBitmap;//暫存圖片
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.draw_edit_frame);

      Intent intent = getIntent();
      byte[] image = intent.getExtras().getByteArray("bmp");
      // The bytes are decoded back into a bitmap from the whole array.
      mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
      imageview=(ImageView)findViewById(R.id.frame_img);
      imageview.setImageBitmap(mBitmap);
      // Save hands back the picture as shown.
      tmpBitmap = mBitmap;

    }

    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.save:
              // 貯存 //
              if (tmpBitmap != null) {
                Intent data = new Intent();
                // The caller reads this same "bmp" key in its onActivityResult.
                data.putExtra("bmp", Utils.getEncode(tmpBitmap));
                setResult(RESULT_OK, data);
              }
              finish();
              break;
          case R.id.cancel:
              setResult(RESULT_CANCELED);
              finish();
              break;
            }
       }
}
