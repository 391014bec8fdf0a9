/*
 * Calls ADV.showInterstitial on every broadcast received, whatever the intent's action or extras.
 */
package tw.melvono.transmoman.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.melvono.transmoman.ADV;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ADV.showInterstitial();
    }
}
