/*
 * Stand-in for the ad SDK, which is not rebuilt here: no ad network is reached and nothing is
 * drawn. A rewarded ad "loads" on a later turn of the main looper; showing one uses it up,
 * reports show, reward and close at once, and starts the next load. Interstitials, full-screen
 * videos and the exit handling are only logged.
 */
package com.oo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.oo.sdk.proxy.listener.IRewardProxyListener;

public class BusinessAd {
    private static final String TAG = "BusinessAd";
    private static final BusinessAd instance = new BusinessAd();

    /** True for a normal user; the attribution service that clears it is not here. */
    public static boolean verify = true;

    private boolean rewardLoaded = false;

    public static BusinessAd getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
        rewardLoaded = false;
        loadReward();
    }

    private void loadReward() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardLoaded = true;
                Log.i(TAG, "rewarded ad loaded");
            }
        });
    }

    public boolean rewardIsReady() {
        return rewardLoaded;
    }

    public void showReward(IRewardProxyListener listener) {
        if (!rewardLoaded) {
            Log.i(TAG, "no rewarded ad loaded");
            if (listener != null) {
                listener.onAdShowFailed(-1, "no ad loaded");
            }
            return;
        }
        rewardLoaded = false;
        Log.i(TAG, "show rewarded ad");
        if (listener != null) {
            listener.onAdShow();
            listener.onAdReward();
            listener.onAdClose();
        }
        loadReward();
    }

    public void showInsert() {
        Log.i(TAG, "show interstitial ad");
    }

    public void showFullVideo() {
        Log.i(TAG, "show full-screen video ad");
    }

    public void exit(Activity activity, KeyEvent event) {
        Log.i(TAG, "exit handling: key " + event.getKeyCode());
    }
}
