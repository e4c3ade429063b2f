/*
 * Game activity that links the Unity layer to native code and an ad SDK. Native code hands in
 * string commands through onJniCall. These are posted to a main-thread handler and sent to
 * callJava, which shows rewarded, interstitial or full-screen ads or a toast. Reward delivery goes
 * through the isReward flag: ad callbacks or the attribution branch set it, and the next onJniCall
 * clears it and calls the native onReward. Outgoing web and store intents are dropped, and every
 * key event goes to the ad SDK's exit handling first.
 */
package com.oo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.gxfc.shell.utils.TToast;
import com.beldavel.LLActivity.LLActivity;
import com.oo.sdk.BusinessAd;
import com.oo.sdk.proxy.listener.IRewardProxyListener;

public class YdActivity extends LLActivity {

    final static int HANDLER_MSG_CALLJAVA = 1000;
    boolean inGame = false;
    boolean isReward = false;

    /**
     * Bound to the main looper, so callJava always runs on the UI thread, whatever thread
     * onJniCall is called from.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_CALLJAVA) {
                String data = (String) msg.obj;
                YdActivity.this.callJava(data);
            }
            super.handleMessage(msg);
        }
    };

    public native void onReward();

    public interface RewardCallback {
        void onStart();

        void onEnd();

        void onReward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which the parent onCreate does,
        // so this call has to come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The native hook is registered 1000 ms after creation, and its returned string is
        // ignored.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                registerUnityHook();

            }
        }, 1 * 1000);

        // Hands this activity to native code before the ad SDK is initialised.
        registerCallBack(this);

        BusinessAd.getInstance().init(this);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        Log.d("ydgame", "start activity");
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d("ydgame", "url: " + uri.toString());
            // A prefix check on "http" also catches https URIs; matching intents are dropped
            // without any error to the caller.
            if (uri.toString().startsWith("http")) {
                Log.d("ydgame", "屏蔽外链");
                return;
            } else if (uri.toString().startsWith("market")) {
                Log.d("ydgame", "屏蔽外链");
                return;
            }
        }
        super.startActivity(intent, options);

    }


    public native void registerCallBack(Object cls);

    public native String registerUnityHook();


    /**
     * The command is queued rather than handled at once, so the isReward check below runs before
     * callJava sees this message. A reward flagged while that message is handled is only delivered
     * on a later call, such as the next tick.
     */
    public void onJniCall(String s) {
        Message msg = new Message();
        msg.what = HANDLER_MSG_CALLJAVA;
        msg.obj = s;
        handler.sendMessage(msg);

        if (isReward) {
            isReward = false;
            onReward();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ydgame", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ydgame", "onResume");
    }


    public native void gamePause1();

    public native void gamePause();

    public native void gameResume();


    // 按键事件先交给广告 SDK 的退出处理
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BusinessAd.getInstance().exit(this, event);
        return super.dispatchKeyEvent(event);
    }


    /**
     * Forwards show, close and reward events to the callback; clicks, skips and show failures are
     * not forwarded, so a failed show never calls onEnd.
     */
    public static void showReward(RewardCallback callback) {
        BusinessAd.getInstance().showReward(new IRewardProxyListener() {
            @Override
            public void onAdShow() {
                callback.onStart();
            }

            @Override
            public void onAdClose() {
                callback.onEnd();
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdReward() {
                callback.onReward();
            }

            @Override
            public void onAdClickSkip() {
            }

            @Override
            public void onAdShowFailed(int i, String s) {
            }
        });
    }

    /**
     * 回调
     *
     * @param data
     */
    private void callJava(String data) {
        // The frequent tick command is left out of the log.
        if (!data.equals("OnTick")) {
            Log.i("ydgame", "callJava: " + data);
        }

        if (data.equals("ShowRewarVideoAd")) {
            // On the verified path the reward flag is set only when the ad reports a reward, and
            // only if an ad is ready; otherwise a toast is shown and nothing is flagged.
            if (BusinessAd.verify)
                //正常用户
            {
                Log.i("ydgame", "普通用户，正常播放激励视频");
                if (BusinessAd.getInstance().rewardIsReady()) {
                    BusinessAd.getInstance().showReward(new IRewardProxyListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdReward() {
                            isReward = true;
                        }

                        @Override
                        public void onAdClickSkip() {

                        }

                        @Override
                        public void onAdShowFailed(int i, String s) {
                            Log.i("ydgame", "onAdShowFailed");
                        }
                    });
                } else {
                    TToast.show(YdActivity.this, "激励加载中...");
                }
            } else {
                //归因用户
                Log.i("ydgame", "归因用户，先发放奖励");
                // On this path the reward is flagged before the ad is shown, and the ad is shown
                // with no listener.
                isReward = true;
                BusinessAd.getInstance().showReward(null);
            }
        } else if (data.equals("ShowInsert")) {
            BusinessAd.getInstance().showInsert();
        } else if (data.equals("ShowFullScreen")) {
            BusinessAd.getInstance().showFullVideo();
        } else if (data.equals("ShowMistakeRewardAd")) {

        } else if (data.equals("Button_Open")) {
            TToast.show(YdActivity.this, "每种奖励抽中概率为20%");
        }
    }
}
