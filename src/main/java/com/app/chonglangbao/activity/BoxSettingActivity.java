/*
 * Box settings screen. It shows the box's Wi-Fi name on a button that opens the Wi-Fi password
 * screen, then fills the device count, versions, running time and traffic after refreshing box
 * info. updateBoxInfo runs getBoxInfo on a background thread while a progress dialog shows, and
 * updateUi posts the rendering back to the UI thread, so the labels read CLBManager only after the
 * refresh returns.
 */
package com.app.chonglangbao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.StringUtil;

/**
 * 设置界面
 */
public class BoxSettingActivity extends HeaderPanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_boxsetting);

        Button wifi = (Button) findViewById(R.id.btn_goToresetWifi);
        // The Wi-Fi name is read before the refresh below starts, so it shows whatever CLBManager
        // held at that moment.
        setTextViewTilteAndValue(wifi, "修改WIFI名称和密码", CLBManager.instance(this).getWifiName());

        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked again when tapped, since the box may drop after the
                // screen opens.
                if (!CLBManager.instance(view.getContext()).isConnectBox()) {
                    AppUtil.showTst(view.getContext(), "已断开连接");
                    return;
                }
                BoxSettingActivity.this.startActivity(new Intent(BoxSettingActivity.this, WifiPwdSettingActivity.class));
            }
        });

        updateBoxInfo();
    }

    void updateBoxInfo() {
        final ProgressDialog progressDialog = AppUtil.getProgressDialog(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call, so it runs off the UI thread; the labels are filled only after
                // it returns.
                CLBManager.instance(BoxSettingActivity.this).getBoxInfo();

                progressDialog.dismiss();
                BoxSettingActivity.this.updateUi();
            }
        }).start();
    }

    /**
     * Renders the title and value on two lines, with everything from the newline onward at 0.8
     * size in light gray. For example, the 4-character title "硬件版本" gets the spans from index 4 to
     * the end.
     */
    void setTextViewTilteAndValue(TextView textView, String title, String vallue) {
        SpannableString spannableString = new SpannableString(title + "\n" + vallue);
        spannableString.setSpan(
                new RelativeSizeSpan(0.8f),
                title.length(), spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.LTGRAY),
                title.length(), spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    void updateUi() {
        // Views may only be changed on the UI thread, so the refresh thread hands the work over
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_devices), "当前连接的设备数", CLBManager.instance(BoxSettingActivity.this).getConnectedDeviceNum());
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_hardware_version), "硬件版本", CLBManager.instance(BoxSettingActivity.this).getHardwareVersion());
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_software_version), "软件版本", CLBManager.instance(BoxSettingActivity.this).getSoftwareVersion());
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_running_time), "已运行", CLBManager.instance(BoxSettingActivity.this).getRunningTime());
                // Traffic counts are turned into a string with StringUtil.trafficEndPrefix; the
                // download value is cast to long first.
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_upload_flow), "当前上传流量",
                        StringUtil.trafficEndPrefix(CLBManager.instance(BoxSettingActivity.this).getUploadFlow()));
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_download_flow), "当前下载流量",
                        StringUtil.trafficEndPrefix((long) CLBManager.instance(BoxSettingActivity.this).getDownloadFlow()));
            }
        });
    }

}
