/*
 * Checks LLActivity's calls for Unity scripts under Robolectric, with YdActivity as the launched
 * activity: popups, toasts, referrer parsing, visibility reports, listener dispatch, debug logging
 * and the update check. Script calls run on a separate thread, and the main looper is then idled
 * so that posted callbacks have run before assertions read the shared events list. Each test
 * launches afresh, and the static LLActivity accessors are read right after the launch they should
 * reflect.
 */
package com.beldavel.LLActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.oo.YdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test and collects calls from all Recorders in it.
     */
    private final List<String> events = new ArrayList<>();

    /** Records its calls in events, with the thread that each ran on. */
    private class Recorder implements ILLLibSetCallback, ActivityListener {
        private final String name;
        /**
         * Returned by onActivityResult, so true lets this recorder consume a result and keep later
         * listeners from seeing it.
         */
        private final boolean capture;

        Recorder(String name, boolean capture) {
            this.name = name;
            this.capture = capture;
        }

        private void record(String event) {
            // The " off main" suffix appears only off the main looper, so an expected entry
            // without it proves the callback was delivered on the main thread even when it was set
            // from another thread.
            events.add(name + " " + event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void OnCallback() {
            record("click");
        }

        @Override
        public void OnCallback(boolean value) {
            record("visible " + value);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            record("result " + requestCode);
            return capture;
        }

        @Override
        public void onPause() {
            record("pause");
        }

        @Override
        public void onResume() {
            record("resume");
        }

        @Override
        public void onStop() {
            record("stop");
        }

        @Override
        public void onDestroy() {
            record("destroy");
        }
    }

    /**
     * setup() takes the activity through create, start and resume to visible, so when this returns
     * it is in the foreground and is the instance the static accessors use.
     */
    private static ActivityController<YdActivity> launch(Intent intent) {
        return Robolectric.buildActivity(YdActivity.class, intent).setup();
    }

    /** Runs the call on another thread, as Unity scripts do, then lets the main looper run. */
    private static void fromUnityThread(Runnable call) throws InterruptedException {
        Thread unity = new Thread(call);
        unity.start();
        unity.join();
        // The join makes sure the call has finished queuing its posts before idle() runs them;
        // without it a callback could still be pending when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupButtonsFollowTheIndexAndAClickRunsThatButtonsCallback() throws InterruptedException {
        launch(new Intent());
        // The labels map by index to positive, negative and neutral, and the empty middle label is
        // expected to hide the negative button entirely.
        fromUnityThread(() -> LLActivity.LLActivityShowPopup("Title", "Text", false, new String[]{"OK", "", "Later"},
                new Recorder("positive", false), new Recorder("negative", false), new Recorder("neutral", false), false));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click only reaches the recorder after this idle, because the callback is posted;
        // "neutral click" with no suffix shows it ran on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("neutral click"), events);
    }

    @Test
    public void toastShowsTheText() throws InterruptedException {
        launch(new Intent());
        fromUnityThread(() -> LLActivity.LLActivityShowToast("hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referrerGivesTheHostOrTheReferringPackage() {
        // An https referrer gives its host as info, "https" as scheme and the whole URI as the
        // string.
        launch(new Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://example.com/page")));
        LLActivity.LLActivityProcessReferrer();
        assertTrue(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertEquals("example.com", LLActivity.LLActivityGetReferrerInfo());
        assertEquals("https", LLActivity.LLActivityGetReferrerScheme());
        assertEquals("https://example.com/page", LLActivity.LLActivityGetReferrerString());

        // An android-app referrer name gives the package after the scheme as info.
        launch(new Intent().putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.example.store"));
        LLActivity.LLActivityProcessReferrer();
        assertTrue(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertEquals("com.example.store", LLActivity.LLActivityGetReferrerInfo());
        assertEquals("android-app", LLActivity.LLActivityGetReferrerScheme());

        // A referrer name without a scheme is kept as it is, with no scheme.
        launch(new Intent().putExtra(Intent.EXTRA_REFERRER_NAME, "com.example.store"));
        LLActivity.LLActivityProcessReferrer();
        assertTrue(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertEquals("", LLActivity.LLActivityGetReferrerScheme());
        assertEquals("com.example.store", LLActivity.LLActivityGetReferrerString());

        // This particular referring package is expected to make the referrer invalid.
        launch(new Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.google.appcrawler")));
        LLActivity.LLActivityProcessReferrer();
        assertFalse(LLActivity.LLActivityGetIsReferrerInfoValid());

        // Robolectric names a referring package of its own; a launch with none has no referrer.
        ReflectionHelpers.setField(Activity.class, launch(new Intent()).get(), "mReferrer", null);
        assertNull(LLActivity.getSelfInstance().getReferrer());
        // With getReferrer() null there is nothing to parse, so the referrer must read as invalid.
        LLActivity.LLActivityProcessReferrer();
        assertFalse(LLActivity.LLActivityGetIsReferrerInfoValid());
    }

    @Test
    public void visibilityChangesAreReportedOnlyWhenTheAppLeavesTheForeground() throws InterruptedException {
        ActivityController<YdActivity> controller = launch(new Intent());
        fromUnityThread(() -> LLActivity.LLActivitySetCallbackChangeVisibleState(new Recorder("game", false)));

        // With the ActivityManager's default process list, a full stop and restart is expected to
        // report nothing.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events);

        ActivityManager manager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty running-process list makes the app count as having left the foreground, so this
        // stop reports false and the resume that follows reports true.
        shadowOf(manager).setProcesses(Collections.emptyList());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("game visible false"), events);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("game visible false", "game visible true"), events);
    }

    @Test
    public void listenersGetTheLifecycleInOrderAndResultsStopAtTheFirstThatCapturesThem() {
        ActivityController<YdActivity> controller = launch(new Intent());
        LLActivity activity = controller.get();
        Recorder removed = new Recorder("removed", false);
        activity.AddHandler(new Recorder("first", true));
        // The cast selects the ILLActivityListener overload of AddHandler, so both overloads are
        // covered.
        activity.AddHandler((LLInterfaces.ILLActivityListener) new Recorder("second", false));
        activity.AddHandler(removed);
        activity.RemoveHandler(removed);

        // Request 1 stops at "first", which captures, yet 5000 still reaches "second" although
        // "first" returns true, as the expected list shows.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onActivityResult(5000, Activity.RESULT_OK, null);
        controller.pause().resume().pause().stop().destroy();
        // For each lifecycle step, listeners run in the order they were added, and the removed one
        // never appears.
        assertEquals(Arrays.asList("first result 1", "first result 5000", "second result 5000",
                "first pause", "second pause", "first resume", "second resume", "first pause", "second pause",
                "first stop", "second stop", "first destroy", "second destroy"), events);
    }

    @Test
    public void debugLinesReachTheLogOnlyWhileEnabled() {
        launch(new Intent());
        assertTrue(ShadowLog.getLogsForTag("LLActivity").isEmpty());
        LLActivity.LLActivitySetDebugEnable(true);
        try {
            launch(new Intent());
            assertEquals("Start LLActivity", ShadowLog.getLogsForTag("LLActivity").get(0).msg);
        } finally {
            // The debug flag is static, so it is switched back off here or it would stay on for
            // later tests in the same run.
            LLActivity.LLActivitySetDebugEnable(false);
        }
    }

    @Test
    public void noUpdateIsNeeded() {
        launch(new Intent());
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());
    }
}
