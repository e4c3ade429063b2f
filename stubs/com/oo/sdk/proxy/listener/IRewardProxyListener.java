/*
 * Stand-in for the ad SDK's rewarded-ad listener, with the calls that YdActivity implements.
 */
package com.oo.sdk.proxy.listener;

public interface IRewardProxyListener {
    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onAdReward();

    void onAdClickSkip();

    void onAdShowFailed(int code, String message);
}
