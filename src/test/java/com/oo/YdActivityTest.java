/*
 * Checks YdActivity under Robolectric, with the game's native calls recorded in
 * ShadowYdActivity.received and ad behaviour coming from BusinessAd, whose rewarded ad becomes
 * ready only through a post to the main looper. Each test clears the received list and launches
 * anew, and afterwards restores BusinessAd.verify, a static that would otherwise carry into later
 * tests. Tests drive the activity through onJniCall commands, startActivity, key events and the
 * static showReward, then run the looper and read logs, toasts and native calls.
 */
package com.oo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.beldavel.LLActivity.LLActivity;
import com.oo.sdk.BusinessAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYdActivity.class)
public class YdActivityTest {
    private YdActivity activity;

    @Before
    public void launch() {
        // The list is static, so without this clear the native calls of earlier launches would
        // stay in it.
        ShadowYdActivity.received.clear();
        activity = Robolectric.buildActivity(YdActivity.class).setup().get();
    }

    @After
    public void normalUser() {
        BusinessAd.verify = true;
    }

    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String message) {
        // True when any line logged under the tag has exactly this message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void launchIsFullScreenAndRegistersWithTheGameAndTheAdSdk() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking keeps other system UI bits out of the comparison, so only fullscreen and hidden
        // navigation are checked.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertTrue(LLActivity.getSelfInstance() == activity);
        // Right after launch only registerCallBack has reached the native side; registerUnityHook
        // is expected only after more looper time.
        assertEquals(Arrays.asList("registerCallBack(YdActivity)"), ShadowYdActivity.received);
        assertTrue(BusinessAd.getInstance().rewardIsReady());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowYdActivity.received.contains("registerUnityHook"));
    }

    @Test
    public void rewardOfTheAdIsDeliveredByTheNextCommand() {
        activity.onJniCall("ShowRewarVideoAd");
        assertFalse(activity.isReward);
        // The command's effect is posted, so isReward turns true only once the looper runs.
        runMainLooper();
        assertTrue(activity.isReward);
        assertFalse(ShadowYdActivity.received.contains("onReward"));

        // The reward reaches the native side only with the next command, and that command also
        // clears isReward.
        activity.onJniCall("OnTick");
        assertFalse(activity.isReward);
        assertTrue(ShadowYdActivity.received.contains("onReward"));
    }

    @Test
    public void rewardAdNotLoadedShowsTheLoadingToastAndGivesNoReward() {
        activity.onJniCall("ShowRewarVideoAd");
        // The first show uses up the loaded ad and the reload is only posted, so this second show
        // finds nothing loaded and the asserted toast follows.
        activity.onJniCall("ShowRewarVideoAd");
        runMainLooper();
        assertEquals("激励加载中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attributedUserIsRewardedAtOnce() {
        BusinessAd.verify = false;
        // With the loaded ad used up, a normal user would get the loading toast and no reward.
        BusinessAd.getInstance().showReward(null);
        activity.onJniCall("ShowRewarVideoAd");
        runMainLooper();
        // isReward is set although no ad was available, so for this user the reward does not
        // depend on showing an ad.
        assertTrue(activity.isReward);
    }

    @Test
    public void otherCommandsReachTheAdSdkOrShowTheirToast() {
        for (String command : new String[]{"ShowInsert", "ShowFullScreen", "OnTick", "ShowMistakeRewardAd", "Button_Open"}) {
            activity.onJniCall(command);
        }
        runMainLooper();
        assertTrue(logged("BusinessAd", "show interstitial ad"));
        assertTrue(logged("BusinessAd", "show full-screen video ad"));
        assertFalse(logged("ydgame", "callJava: OnTick"));
        assertTrue(logged("ydgame", "callJava: ShowMistakeRewardAd"));
        assertEquals("每种奖励抽中概率为20%", ShadowToast.getTextOfLatestToast());
        // Across the five commands exactly one toast is shown, and OnTick writes no callJava line
        // while ShowMistakeRewardAd does.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void webAndStoreLinksAreDroppedAndOtherIntentsStart() {
        for (String link : new String[]{"http://example.com", "https://example.com", "market://details?id=x"}) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            // http, https and market view intents are expected to be swallowed, so none is
            // recorded as started, while the tel: intent goes through.
            assertNull(link, shadowOf(activity).getNextStartedActivity());
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keyEventsGoToTheAdSdkExitThenTheNormalDispatch() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(logged("BusinessAd", "exit handling: key " + KeyEvent.KEYCODE_BACK));
        // BACK is passed to the ad SDK's exit handling and still reaches the normal dispatch,
        // which finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showRewardForwardsShowRewardAndCloseButNotAFailedShow() {
        List<String> events = new ArrayList<>();
        YdActivity.RewardCallback callback = new YdActivity.RewardCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onEnd() {
                events.add("end");
            }

            @Override
            public void onReward() {
                events.add("reward");
            }
        };
        YdActivity.showReward(callback);
        assertEquals(Arrays.asList("start", "reward", "end"), events);
        // The reload after the first show waits for the looper, so this call fails to show and the
        // failure adds no event.
        YdActivity.showReward(callback);
        assertEquals(3, events.size());
    }
}
