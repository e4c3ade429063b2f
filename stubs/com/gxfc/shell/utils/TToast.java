/*
 * Stand-in for the shell's toast helper: shows a short Toast with the text.
 */
package com.gxfc.shell.utils;

import android.content.Context;
import android.widget.Toast;

public class TToast {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
