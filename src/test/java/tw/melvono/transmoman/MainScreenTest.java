/*
 * Tests the main screen: the recommendation dialog, whose last showing is kept as a time in
 * milliseconds under "Recommend" in the default preferences; the interstitial shown when a picture
 * is saved; the banner on each tab; and the screen-view hits sent on stop and restart. The
 * recommendation tests set recommend.url, either through RecommendServer or by hand, and clear it
 * in finally so it does not leak into later tests.
 */
package tw.melvono.transmoman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import tw.melvono.transmoman.service.MyTracker;

public class MainScreenTest extends AppTest {
    /**
     * One hour in milliseconds: 60*60*1000 = 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recommendDialogListsOtherAppsAndOpensTheirPages() throws Exception {
        RecommendServer server = new RecommendServer("stubs/recommend.xml");
        try {
            // With no stored time the dialog shows as soon as the main screen starts.
            prefs().edit().remove("Recommend").commit();
            startMain();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.action_recommend), shadowOf(dialog).getTitle());
            assertFalse(shadowOf(dialog).isCancelable());
            // The served list includes this app's own entry; it is left out, so two entries
            // remain.
            LinearLayout entries = waitForRecommendations();
            assertEquals("this app's own entry is left out", 2, entries.getChildCount());
            assertEquals("Sticker Box", ((TextView) entries.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
            assertEquals("Turns a few photos into a GIF.",
                    ((TextView) entries.getChildAt(1).findViewById(R.id.txtContent)).getText().toString());
            // Showing the dialog stores the current time, which starts the next sixty-hour wait.
            assertTrue(prefs().getLong("Recommend", 0) > 0);

            // Tapping an entry opens its page with ACTION_VIEW, at the address the server wrote
            // into the list.
            entries.getChildAt(0).performClick();
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().endsWith("/app/stickers"));

            click(dialog.findViewById(R.id.dialog_about_btn_ok));
            assertFalse(dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void recommendDialogShowsAgainOnlyAfterSixtyHours() {
        // 59 hours ago is still inside the wait, so no dialog; 61 hours ago is past it, so the
        // dialog shows and the stored time becomes now.
        prefs().edit().putLong("Recommend", System.currentTimeMillis() - 59 * HOUR).commit();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());

        prefs().edit().putLong("Recommend", System.currentTimeMillis() - 61 * HOUR).commit();
        // Port 1 on loopback has nothing listening, so the list fetch fails; the dialog still
        // shows and the time is still stored.
        System.setProperty("recommend.url", "http://127.0.0.1:1/recommend.xml");
        try {
            startMain();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            long stored = prefs().getLong("Recommend", 0);
            assertTrue(System.currentTimeMillis() - stored < HOUR);
        } finally {
            System.clearProperty("recommend.url");
        }
    }

    @Test
    public void unreachableListLeavesTheDialogEmpty() throws Exception {
        prefs().edit().remove("Recommend").commit();
        System.setProperty("recommend.url", "http://127.0.0.1:1/recommend.xml");
        try {
            startMain();
            // The wait gives the failed fetch time to finish before idle runs whatever it posted
            // back; the dialog stays open with no entries.
            Thread.sleep(500);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.content)).getChildCount());
        } finally {
            System.clearProperty("recommend.url");
        }
    }

    @Test
    public void savedPictureBroadcastShowsTheInterstitialAndLoadsTheNext() {
        startMain();
        // The count is taken first, so each broadcast must add exactly one showing; the second one
        // can only show if a new ad was loaded after the first closed.
        int shown = InterstitialAd.getShownCount();
        main.sendBroadcast(new Intent("tw.melvono.MY_BROADCAST1"));
        idle();
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        main.sendBroadcast(new Intent("tw.melvono.MY_BROADCAST1"));
        idle();
        assertEquals("the next interstitial was loaded after the first closed", shown + 2, InterstitialAd.getShownCount());
    }

    @Test
    public void everyTabShowsABanner() {
        startMain();
        // All three tabs must carry a single AdView as the only child of R.id.advbottom.
        for (int i = 0; i < 3; i++) {
            Activity tab = tab(i);
            LinearLayout bottom = tab.findViewById(R.id.advbottom);
            assertEquals(1, bottom.getChildCount());
            assertTrue(bottom.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void startAndStopSendScreenViews() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Tracker tracker = MyTracker.getInstance(controller.get()).getTracker(MyTracker.TrackerName.APP_TRACKER);
        // Hits are counted from after setup, so only what stop and restart send is checked: one
        // hit each.
        int before = tracker.getHits().size();
        controller.pause().stop();
        assertEquals(before + 1, tracker.getHits().size());
        controller.restart();
        List<Map<String, String>> hits = tracker.getHits();
        assertEquals(before + 2, hits.size());
        // The last hit is a screenview for MainActivity, read through the &cd and &t keys.
        assertEquals("MainActivity", hits.get(hits.size() - 1).get("&cd"));
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
    }
}
