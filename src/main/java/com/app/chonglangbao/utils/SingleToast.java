/*
 * Reuses one static Toast, created from the application context so it holds no screen. Later calls
 * only change its text and show it again.
 */
package com.app.chonglangbao.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast for the whole app: a later message replaces the one on screen instead of queuing.
 */
public class SingleToast {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
