package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces {
    /**
     * Receives LLActivity's lifecycle calls; onActivityResult returns true to consume the result.
     */
    public interface ILLActivityListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onPause();

        void onResume();

        void onStop();

        void onDestroy();
    }
}
