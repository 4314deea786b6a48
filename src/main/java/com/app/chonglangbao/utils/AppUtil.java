/*
 * Gathers helpers that screens share. Most are thin wrappers over Android calls. The recharge pair
 * holds the only logic: it picks a card from CLBManager's box state and wraps it as a one-element
 * card list in the intent that RechargeActivity reads.
 */
package com.app.chonglangbao.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.activity.RechargeActivity;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    /**
     * 应用唯一的配置文件：acc、pwd、token、nickname、lastWXSession 等
     */
    public static SharedPreferences getPreferences(Context context) {
        // Every caller gets the same private file, so keys written by different screens share one
        // namespace.
        return context.getSharedPreferences("chonglangbao", Context.MODE_PRIVATE);
    }

    public static void showTst(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showTstShortTime(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates and shows the dialog; the caller only dismisses it.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("数据加载中...");
        // Cancelable, so the back key can close it without the caller dismissing it.
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * 将dp转化成像素
     */
    public static int dip2px(Context context, float dp) {
        // Delegates to LayoutUtil, so both names give the same pixel count.
        return LayoutUtil.dip2px(context, dp);
    }

    /**
     * True when no screen of this app is in front any more.
     */
    public static boolean isBackToHome(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the app's own process is checked, and its importance decides the answer.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no process list, or with no process matching the package, the app counts as in the
        // background.
        return true;
    }

    /**
     * Recharge for the box's current card, or for the last saved card when no box is connected.
     */
    public static Intent getRechargeIntent(Context context) {
        CLBManager manager = CLBManager.instance(context);
        String card = manager.getCurrentDeviceId();
        // The box's card is used only while a box is connected and reports a non-empty id;
        // otherwise CLBManager.getSSID supplies the card.
        if (!manager.isConnectBox() || TextUtils.isEmpty(card)) {
            card = CLBManager.getSSID(context);
        }
        return getRechargeIntent(context, card);
    }

    /**
     * card is an ICCID, optionally followed by "(alias)".
     */
    public static Intent getRechargeIntent(Context context, String card) {
        ArrayList<String> list = new ArrayList<String>();
        // Always a one-element list, even when card is null or empty.
        list.add(card);
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putStringArrayListExtra(RechargeActivity.EXT_CARDLIST, list);
        return intent;
    }

    /**
     * 流量已用完的提醒
     */
    public static void alertNoFlow(Context context) {
        showTst(context, "您的流量已用完，请及时充值");
    }
}
