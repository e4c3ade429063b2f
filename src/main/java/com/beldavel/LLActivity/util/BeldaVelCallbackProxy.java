package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Holds a callback and the thread it is to run on, and posts each call to that thread. Calls made
 * while no callback is set are dropped.
 */
public class BeldaVelCallbackProxy {
    public enum HandlerMode {
        /** The callback runs on the thread that set it, or on the main thread where that has no Looper. */
        SaveThread
    }

    private ILLLibSetCallback callback;
    private Handler handler;

    public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.callback = callback;
    }

    public void OnCallback() {
        final ILLLibSetCallback target = callback;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.OnCallback();
                }
            });
        }
    }

    public void OnCallback(final boolean value) {
        final ILLLibSetCallback target = callback;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.OnCallback(value);
                }
            });
        }
    }
}
