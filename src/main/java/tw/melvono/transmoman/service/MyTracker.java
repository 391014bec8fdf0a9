/*
 * Lazily builds and caches Google Analytics trackers keyed by TrackerName, behind one shared
 * instance whose context comes from the first getInstance call. sendScreenName fetches the app
 * tracker through getTracker and sends a screen-view hit for the given name.
 */
package tw.melvono.transmoman.service;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import tw.melvono.transmoman.R;

public class MyTracker {
    private static MyTracker _instance = null;
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private  Context context;

    public static MyTracker getInstance(Context context){
        if (_instance==null)
            _instance = new MyTracker(context);
        return _instance;
    }

    public MyTracker(Context context) {
        this.context = context;
    }

    public void sendScreenName(String name){
        Tracker t = getTracker(MyTracker.TrackerName.APP_TRACKER);
        t.setScreenName(name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Synchronized guards the cache map; only APP_TRACKER gets a real tracker, configured from
     * R.xml.app_tracker with advertising ID collection on, while the other names are cached as
     * null and keep returning null.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker = null;
            if(trackerId == TrackerName.APP_TRACKER){
                tracker = analytics.newTracker(R.xml.app_tracker);
            }

            if (tracker != null){
                tracker.enableAdvertisingIdCollection(true);
            }
            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
