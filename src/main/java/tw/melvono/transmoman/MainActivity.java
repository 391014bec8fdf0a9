/*
 * Sets up the app shell. It opens the database helper and sets global ImageLoader defaults, then
 * builds three tabs that each host an activity through the LocalActivityManager. A broadcast
 * receiver for "tw.melvono.MY_BROADCAST1" is registered in onCreate and unregistered in onDestroy.
 * A recommend dialog appears at most once per 60 hours, timed by a timestamp in shared
 * preferences. Screen views are reported to MyTracker on start and stop.
 */
package tw.melvono.transmoman;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import tw.melvono.transmoman.db.ConnSQL;
import tw.melvono.transmoman.service.MyReceiver;
import tw.melvono.transmoman.service.MyTracker;
import tw.melvono.transmoman.widget.RecommendDialog;

public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener{	
	/**
	 * Public and static so other classes can reach the tab host; it is assigned in onCreate.
	 */
	public static TabHost mTabHost = null;
	private TabWidget mTabWidget = null;
	private Intent mDrawIntent; 
	private Intent mEmotIntent;
	private MyReceiver receiver;
	
	private String root_sd = Environment.getExternalStorageDirectory().toString();
	/**
	 * Paths are relative to the storage root; transNewUrl_D, transNewUrl_E, transNewUrl_F and
	 * transUrl_F all hold the same value.
	 */
	public static String transUrl_D = "/MomentCam/MomentCam_Drawing";
	public static String transNewUrl_D = "/DCIM/MomanCamera";
	public static String transUrl_E = "/MomentCam/MomentCam_Emoticon";
	public static String transNewUrl_E = "/DCIM/MomanCamera";
	public static String transNewUrl_F = "/DCIM/MomanCamera";
	public static String transUrl_F = "/DCIM/MomanCamera";
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onStart() {
		super.onStart();
		
		// Send a screen view when the Activity is displayed to the user.
		MyTracker.getInstance(this).sendScreenName("MainActivity");
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onStop() {
		super.onStop();
		MyTracker.getInstance(this).sendScreenName("MainActivity");
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        ConnSQL.setSQL(this);
        
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        	.showImageOnLoading(R.drawable.icon)
			.showImageForEmptyUri(R.drawable.icon)
			.showImageOnFail(R.drawable.icon)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
        
        // Priority NORM_PRIORITY-2 is 3; LIFO serves the newest request first; memory keeps one
        // size per URI; disc files are named by an MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.defaultDisplayImageOptions(defaultOptions)
			.build();
        
        // Must run before any ImageLoader display call.
        ImageLoader.getInstance().init(config);
        
        mTabHost = (TabHost)findViewById(R.id.maintabhost);
        mTabHost.setup();
        // Tabs whose content is an Intent need this overload, which supplies the
        // LocalActivityManager.
        mTabHost.setup(getLocalActivityManager());
		
        mTabHost.addTab(mTabHost.newTabSpec("t1").setIndicator(createTabView(getString(R.string.tabs_draw))).setContent(new Intent(MainActivity.this, DrawActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("t2").setIndicator(createTabView(getString(R.string.tabs_emot))).setContent(new Intent(MainActivity.this, EmotActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("t3").setIndicator(createTabView(getString(R.string.tabs_finished))).setContent(new Intent(MainActivity.this, FinishedActivity.class)));
		
        // invoke ADV
		ADV.useADVBIG(this);

		IntentFilter filter = new IntentFilter("tw.melvono.MY_BROADCAST1");
		receiver = new MyReceiver();
		registerReceiver(receiver, filter);
		
		// 取得應用程式的偏好設定物件
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// 取得應用程式存入偏好設定XML檔的資料
		long recommend = mSharedPreferences.getLong("Recommend", 0);
		long now = System.currentTimeMillis();
		// 1000*60*60*60 = 216,000,000 ms, which is 60 hours and still fits an int.
		long in60hours = 1000 * 60 * 60 * 60;
		// Last shown 59 hours ago means no dialog; 61 hours ago means the dialog shows and the
		// timestamp resets.
		if ((now - recommend) > in60hours) {
			RecommendDialog dialog = new RecommendDialog(this);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.action_recommend);
			dialog.show();

			// Declare an instance to accessing write the xml file object
			SharedPreferences.Editor localEditor = mSharedPreferences.edit();
			// The time is saved when the dialog is shown, not when it is dismissed.
			localEditor.putLong("Recommend", now);
			localEditor.commit();
		}
    }

	/**
	 * Inflated with a null root, then its label is set.
	 */
	private View createTabView(final String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tab);
		tv.setText(text);
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
	
	/**
	 * Adds tabs from mDrawIntent and mEmotIntent, using text-and-icon indicators from
	 * buildTabSpec.
	 */
	private void addSpec() {
        mTabHost.addTab(buildTabSpec("tab_draw", R.string.tabs_draw, R.drawable.icon, mDrawIntent));
        mTabHost.addTab(buildTabSpec("tab_emot", R.string.tabs_emot, R.drawable.icon, mEmotIntent));
    }
    
    private TabHost.TabSpec buildTabSpec(String tagName, int tabLabel, int icon, Intent content) {
        return mTabHost.newTabSpec(tagName).setIndicator(getResources().getString(tabLabel), getResources().getDrawable(icon)).setContent(content);
    }
    
}
