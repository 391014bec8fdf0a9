/*
 * Lets the user put one line of text on a picture and send the result back to the caller. The
 * picture arrives as bytes under the "bmp" extra and is shown in frame_img. The text comes from
 * DrawEditTextAddActivity and is rendered into a bitmap that sits in a separate ImageView on
 * imglayout, where it can be dragged. The colour picker and each new text replace that view. On
 * save, the picture is scaled to the view width, the text bitmap is painted at the view's
 * position, and the result goes back encoded under "bmp".
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.melvono.transmoman.tools.ColorPickerDialog;
import tw.melvono.transmoman.tools.Utils;

public class DrawEditTextActivity extends Activity implements View.OnTouchListener{
	
	/**
	 * Holds the draggable text view, which is null until text is first added and replaced on every
	 * re-render; save reads its left and top.
	 */
	private ImageView v;
	private Button btntext,btnstyle;
	
	private Bitmap txtBitmap;
	/**
	 * mBitmap is the decoded input and tmpBitmap starts as the same object; save swaps tmpBitmap
	 * for a scaled, mutable copy, and the text renderers borrow its config.
	 */
	private Bitmap mBitmap,tmpBitmap;
	private Paint paint;
	private ImageView imageview;
	private Canvas canvas;
	private Matrix matrix;
	
	/**
	 * Empty until text comes back; it is sent to the add screen so editing starts from the current
	 * text.
	 */
	private String addtxt = "";
	private final int ADDTEXT = 1;
	
	private float  downX=0,downY=0,upX=0,upY=0;
	private int mapW=0,mapH=0,mx,my;
	/**
	 * Colour used by the next render, kept even when there is no text yet.
	 */
	private int txtcolor = Color.BLUE;
	
	private String root_sd = Environment.getExternalStorageDirectory().toString();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.draw_edit_text);
		
		Intent intent = this.getIntent();
		// If the bytes do not decode, mBitmap and tmpBitmap are null and save finishes without a
		// result, so the caller sees RESULT_CANCELED.
		byte[] buff = intent.getExtras().getByteArray("bmp");
		mBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
		
		imageview = (ImageView)findViewById(R.id.frame_img);
		
		imageview.setImageBitmap(mBitmap);
		tmpBitmap = mBitmap;
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.save:
			if(tmpBitmap != null){
				int width = tmpBitmap.getWidth();
				//計算縮放比例
				int newWidth = imageview.getWidth();
				
				// Example: a 1080-wide bitmap in a 720-wide view gives 0.6667, so 1080x1440
				// becomes 720x960.
				float scaleWidth = ((float) newWidth) / width;    
		        matrix = new Matrix();   
		        // Only scaleWidth is applied to both axes, so the aspect ratio is kept and the
		        // result height can differ from the view height.
		        matrix.postScale(scaleWidth, scaleWidth); //縮寫只和寬度有關
		        tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0,tmpBitmap.getWidth(), (tmpBitmap.getHeight()),matrix, true);
				// A Canvas needs a mutable bitmap, which the scaled bitmap may not be, so a
				// mutable ARGB_8888 copy is made.
				tmpBitmap = tmpBitmap.copy(Bitmap.Config.ARGB_8888, true);
				 
				mapW = tmpBitmap.getWidth();
				mapH = tmpBitmap.getHeight();
				
				try{
					canvas = new Canvas(tmpBitmap);
					paint = new Paint();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.CYAN);
					
					
					imageview.setImageBitmap(tmpBitmap);
					
					// Half the gap between view height and scaled height, for example (1200-960)/2
					// = 120; the text is drawn that much higher than the view's top.
					int distance = (imageview.getHeight()-mapH)/2;
					// The text bitmap is drawn where its view stands, dragged or where it was
					// added. If no text was ever added, the view and txtBitmap are null and the
					// exception is caught and logged, so the unmarked image is still returned.
					canvas.drawBitmap(txtBitmap,this.v.getLeft(),this.v.getTop()+-distance, paint);
					
				}catch(Exception e){
					Log.e("canvaserror", e.toString());
				}
				
				Intent intent = new Intent();
		    	// The result uses the same "bmp" key the input arrived under.
		    	intent.putExtra("bmp", Utils.getEncode(tmpBitmap));
		    	setResult(RESULT_OK,intent);
			}
			finish();
			break;
		}
	}
	
	/**
	 * btntext opens the text editor with the current text; btnstyle opens the picker seeded with
	 * txtcolor.
	 */
	public void onClickText(View v){
		switch(v.getId()){
		case R.id.btntext:
			Intent intent = new Intent();  
			intent.setClass(DrawEditTextActivity.this, DrawEditTextAddActivity.class);
			intent.putExtra("txt", addtxt);
			
			this.startActivityForResult(intent, ADDTEXT);
			break;
		case R.id.btnstyle:
			ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(DrawEditTextActivity.this, txtcolor, "選擇器", new ColorPickerDialog.OnColorChangedListener() {
	            public void colorChanged(int color) {
	            	txtcolor = color;
	            	setTxtColor(txtcolor);
	            }
	        });
	        mColorPickerDialog.show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case ADDTEXT:
			if(resultCode == Activity.RESULT_OK){
				Button btnedit = (Button)findViewById(R.id.btntext);
				// After the first text is added, the button is relabelled with the edit-text
				// string.
				btnedit.setText(DrawEditTextActivity.this.getString(R.string.btn_edittext));
				
				addtxt = data.getExtras().getString("txt");
				RelativeLayout imglayout = (RelativeLayout)findViewById(R.id.imglayout);
				// Only one text overlay exists at a time: the old one is removed before a new one
				// is built.
				imglayout.removeView(v);
				
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(txtcolor);
				paint.setTextSize(50);
				paint.setStyle(Paint.Style.FILL);
				Rect rectText = new Rect();
				// Bounds are measured from the baseline, so top is negative; with left=2, top=-37,
				// right=120, bottom=10 the bitmap is 118x47, and drawing at (-2, 37) puts the
				// glyphs exactly at its origin.
				paint.getTextBounds(addtxt, 0, addtxt.length(), rectText);
				Bitmap map1 = Bitmap.createBitmap(rectText.width(),rectText
						.height(), tmpBitmap.getConfig()).copy(Bitmap.Config.ARGB_8888, true);
				Canvas can = new Canvas(map1);
				can.drawText(addtxt, -rectText.left, -rectText.top, paint);
	            
	            txtBitmap = map1;
	            
	            v = new ImageView(this);
	            v.setImageBitmap(txtBitmap);
				v.setOnTouchListener(new View.OnTouchListener(){
		   			@Override
		   			public boolean onTouch(View v, MotionEvent event) {
		   				switch (event.getAction()) {
		   					case MotionEvent.ACTION_MOVE:
		   						mx = (int) event.getRawX();
		   						// Raw coordinates are screen-based; for example, a touch at raw
		   						// (500, 900) with a 118x47 text gives mx=500, my=806 and a layout
		   						// of 441, 783, 559, 829, using integer halves 59 and 23.
		   						my = (int) (event.getRawY() - txtBitmap.getHeight()*2);
		   						// The view is laid out centred on (mx, my); save draws the text
		   						// where the view stands.
		   						v.layout(mx-txtBitmap.getWidth()/2, my-txtBitmap.getHeight()/2, mx + txtBitmap.getWidth()/2, my + txtBitmap.getHeight()/2);
		   						break;
		   					default:
		   						break;
		   				}
		   				// Returning true claims the gesture, so later MOVE events reach this
		   				// listener.
		   				return true;
		   			}
		   		});
	            imglayout.addView(v);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the text bitmap and overlay again in the new colour, the same way onActivityResult
	 * does; the new view does not keep the old view's dragged position.
	 */
	private void setTxtColor(int color){
		// nothing to render until text has been added
		if(addtxt.length() == 0){
			return;
		}
		RelativeLayout imglayout = (RelativeLayout)findViewById(R.id.imglayout);
		imglayout.removeView(v);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(50);
		paint.setStyle(Paint.Style.FILL);
		Rect rectText = new Rect();
		paint.getTextBounds(addtxt, 0, addtxt.length(), rectText);
		Bitmap map1 = Bitmap.createBitmap(rectText.width(),rectText
				.height(), tmpBitmap.getConfig()).copy(Bitmap.Config.ARGB_8888, true);
		Canvas can = new Canvas(map1);
		can.drawText(addtxt, -rectText.left, -rectText.top, paint);
        
        txtBitmap = map1;
        v = new ImageView(this);
        v.setImageBitmap(txtBitmap);
		v.setOnTouchListener(new View.OnTouchListener(){
   			@Override
   			public boolean onTouch(View v, MotionEvent event) {
   				switch (event.getAction()) {
   					case MotionEvent.ACTION_MOVE:
   						mx = (int) event.getRawX();
   						my = (int) (event.getRawY() - txtBitmap.getHeight()*2);
   						v.layout(mx-txtBitmap.getWidth()/2, my-txtBitmap.getHeight()/2, mx + txtBitmap.getWidth()/2, my + txtBitmap.getHeight()/2);
   						break;
   					default:
   						break;
   				}
   				return true;
   			}
   		});
        imglayout.addView(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(canvas != null){
				upX = event.getX();
				upY = event.getY();

				imageview.invalidate();
				downX = upX;
				downY = upY;
				Log.e("move", " "+upX+" "+upY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(canvas != null){
				upX = event.getX();
				upY = event.getY();
	
				imageview.invalidate();
			}
			break;
		}
		return true;
	}

}
