/*
 * Puts Google Mobile Ads on screen: each useADV call builds a smart-banner AdView, adds it to the
 * LinearLayout with id advbottom, and loads a new AdRequest. The interstitial works through one
 * shared static instance. useADVBIG creates and loads it, and its listener requests a fresh ad
 * each time one is closed. showInterstitial shows it only when it exists and has finished loading,
 * so calling it before useADVBIG does nothing.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/// 橫幅廣告 ///
public class ADV {

  // 廣告編號 //
  private static final String ADMOBID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //橫幅廣告
  private static final String ADMOBIDBIG = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY"; //中幅廣告

  // 中幅廣告 //
  private static InterstitialAd interstitial;

  /// 使用橫幅廣告 ///
  public static final void useADV(final Activity act){

    AdView adView = new AdView(act);
    adView.setAdUnitId(ADMOBID);
    adView.setAdSize(AdSize.SMART_BANNER);
    LinearLayout layout = (LinearLayout) act.findViewById(R.id.advbottom);
    layout.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * Same as the overload above, but it searches for advbottom inside v, so the banner can go into
   * a view tree that is not the activity's content.
   */
  public static final void useADV(final Activity act,View v){

    AdView adView = new AdView(act);
    adView.setAdUnitId(ADMOBID);
    adView.setAdSize(AdSize.SMART_BANNER);
    LinearLayout layout = (LinearLayout) v.findViewById(R.id.advbottom);
    layout.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  ///  使用中幅廣告 ///

  public static final void useADVBIG(Activity act){

    // Each call replaces the shared instance, so the listener and showInterstitial always work on
    // the latest one.
    interstitial = new InterstitialAd(act);
    interstitial.setAdUnitId(ADMOBIDBIG);

    interstitial.setAdListener(new AdListener() {

      @Override
      public void onAdFailedToLoad(int errorCode) {}

      @Override
      public void onAdLoaded() {

          interstitial.isLoaded();
      }

      @Override
      public void onAdClosed() {
        // Loading again after close keeps an ad ready for the next showInterstitial call.
        requestNewInterstitial();
      }
    });

    AdRequest adRequest = new AdRequest.Builder().build();

    interstitial.loadAd(adRequest);
  }

  /// 中幅廣告Reload ///
 private static void requestNewInterstitial() {

    AdRequest adRequest = new AdRequest.Builder().build();
   interstitial.loadAd(adRequest);

  }

  //中幅廣告show //
  public static final void showInterstitial(){

    if (interstitial != null && interstitial.isLoaded()) {
      interstitial.show();
    }
  }
}
