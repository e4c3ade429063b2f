/*
 * Stand-in for the game's native side, whose library is not here: it takes YdActivity's native
 * calls, prints what the game receives and keeps a list of them.
 */
package com.oo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(YdActivity.class)
public class ShadowYdActivity extends ShadowActivity {
    static final List<String> received = new ArrayList<>();

    private static void receive(String call) {
        received.add(call);
        System.out.println("[game] " + call);
    }

    @Implementation
    protected void registerCallBack(Object cls) {
        receive("registerCallBack(" + cls.getClass().getSimpleName() + ")");
    }

    @Implementation
    protected String registerUnityHook() {
        receive("registerUnityHook");
        return "";
    }

    @Implementation
    protected void onReward() {
        receive("onReward");
    }
}
