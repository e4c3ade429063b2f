package com.beldavel.LLActivity.util;

import android.util.Log;

/**
 * Debug logging that is off until LLActivity.LLActivitySetDebugEnable(true) turns it on.
 */
public class LLCustomDebug {
    private static boolean enable = false;

    public static void setEnable(boolean enable) {
        LLCustomDebug.enable = enable;
    }

    public static void logDebug(String tag, String message) {
        if (enable) {
            Log.d(tag, message);
        }
    }
}
