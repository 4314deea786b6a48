// Stand-in for the box's native library (com.hilan.jni): there is no device driver here, so a
// blocked MAC is only logged and kept in lastBlockedMac.
package com.hilan.jni;

import android.util.Log;

public class RequestJNI {
    /** The MAC most recently passed to setBlockMac, or null. */
    public static volatile String lastBlockedMac;

    public static void setBlockMac(String mac) {
        Log.d("RequestJNI", "block " + mac);
        lastBlockedMac = mac;
    }
}
