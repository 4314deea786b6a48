// Stand-in for the Tencent MTA analytics SDK's settings: lets the app run; only logs each setting.
package com.tencent.stat;

import android.util.Log;

public class StatConfig {
    private static final String TAG = "StatConfig";

    public static void setDebugEnable(boolean enable) {
        Log.d(TAG, "debug " + enable);
    }

    public static void setMTAPreferencesFileName(String name) {
        Log.d(TAG, "preferences file " + name);
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        Log.d(TAG, "send strategy " + strategy);
    }

    public static void setAutoExceptionCaught(boolean caught) {
        Log.d(TAG, "auto exception caught " + caught);
    }

    public static void setSendPeriodMinutes(int minutes) {
        Log.d(TAG, "send period " + minutes + " min");
    }
}
