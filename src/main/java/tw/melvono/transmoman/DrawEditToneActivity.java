/*
 * Adjusts the hue, saturation and lightness of the shared bitmap held by DrawImage. Three SeekBars
 * share one listener and are told apart by their tags. Each change sends the new value to ToneView
 * and processes the untouched original again to make a preview. Save writes the latest preview
 * back to DrawImage and returns RESULT_OK.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import tw.melvono.transmoman.util.ToneView;

public class DrawEditToneActivity extends Activity implements SeekBar.OnSeekBarChangeListener{
	
	/**
	 * mBitmap is the original and is never changed here; tmpBitmap is the latest preview, null
	 * until a bar moves.
	 */
	private Bitmap mBitmap, tmpBitmap;
	private ImageView imageview;
	private SeekBar mSaturationBar;
	private SeekBar mHueBar;
	private SeekBar mLumBar;
	private ToneView mToneView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.draw_edit_tone);

		mBitmap = DrawImage.getBitmap();		
		imageview = (ImageView)findViewById(R.id.tone_img);		
		imageview.setImageBitmap(mBitmap);
		
		mToneView = new ToneView(this);
		
		// 取得Bar
		mSaturationBar = (SeekBar) this.findViewById(R.id.saturation);
		mHueBar = (SeekBar) this.findViewById(R.id.lightness);
		mLumBar = (SeekBar) this.findViewById(R.id.contrast);

		// 設定SeekBar的監聽器
		mSaturationBar.setOnSeekBarChangeListener(this);
		mHueBar.setOnSeekBarChangeListener(this);
		mLumBar.setOnSeekBarChangeListener(this);

		// 設定三個SeekBar的Tag值，註明是哪個Bar
		mSaturationBar.setTag(1);
		mHueBar.setTag(2);
		mLumBar.setTag(3);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.save:
			// If no bar was moved, DrawImage is left as it was and the caller gets
			// RESULT_CANCELED.
			if(tmpBitmap != null){				
				DrawImage.setBitmap(tmpBitmap);
			
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Mode code passed to handleImage: 1 for saturation, 0 for hue, 2 for lum, and -1 for an
		// unknown tag.
		int ToneStatus = -1;
		switch((Integer)seekBar.getTag()){
		case 1:
			ToneStatus = 1;
			
			mToneView.setSaturation(progress);
			break;
		case 2:
			ToneStatus = 0;
			
			mToneView.setHue(progress);
			break;
		case 3:
			ToneStatus = 2;
			
			mToneView.setLum(progress);
			break;
		}
		
		// Processing always starts from mBitmap rather than the previous preview.
		tmpBitmap = mToneView.handleImage(mBitmap, ToneStatus);
		imageview.setImageBitmap(tmpBitmap);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
