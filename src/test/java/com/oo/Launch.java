/*
 * Starts the program: the launcher activity that the manifest names, under Robolectric, with the
 * game's native side played by ShadowYdActivity. Each command given in -Dcommands=A,B,... goes to
 * onJniCall in turn, and the main looper runs for a second after each. Left out of the plain test
 * run: mvn -q test -Dtest=Launch -Dcommands=Button_Open,ShowRewarVideoAd,OnTick
 */
package com.oo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYdActivity.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends YdActivity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(YdActivity.class);
        YdActivity activity = Robolectric.buildActivity(main, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Toast shown = ShadowToast.getLatestToast();
        for (String command : System.getProperty("commands", "").split(",")) {
            if (command.isEmpty()) {
                continue;
            }
            System.out.println("[game] onJniCall(" + command + ")");
            activity.onJniCall(command);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (ShadowToast.getLatestToast() != shown) {
                shown = ShadowToast.getLatestToast();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
