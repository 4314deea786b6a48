// Stand-in for the Umeng update service: no update server is asked. update() answers on the main
// thread with the version published here by publish(), when it is newer than the installed app,
// else with "no update". Nothing is published by default, and nothing is downloaded.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";
    private static UmengUpdateListener listener;
    private static boolean autoPopup = true;
    private static UpdateResponse published;

    /** Publishes the version that update() offers; null withdraws it. */
    public static void publish(UpdateResponse response) {
        published = response;
    }

    /** Answers later on the main thread, so a listener set right after this call is used. */
    public static void update(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = published;
                boolean newer = response != null && response.versionCode > versionCode(context);
                Log.d(TAG, newer ? "update " + response.version : "no update");
                if (listener != null) {
                    // Only 0 (update) or 1 (none) is reported; the real agent can also report 2
                    // (no Wi-Fi) and 3 (timeout).
                    listener.onUpdateReturned(newer ? 0 : 1, newer ? response : null);
                } else if (newer && autoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * The button only closes the dialog, whereas the real agent's dialog can start the download.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("确定", null)
                .show();
    }

    @SuppressWarnings("deprecation")
    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
