package com.beldavel.LLActivity;

/**
 * A callback that Unity scripts hand in: OnCallback() for a popup button, OnCallback(boolean) for
 * a change of the app's visibility.
 */
public interface ILLLibSetCallback {
    void OnCallback();

    void OnCallback(boolean value);
}
