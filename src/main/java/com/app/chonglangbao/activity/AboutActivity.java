/*
 * Shows the about screen: the app's version name, the connected box's software and hardware
 * versions, and a date taken from the installed APK. It also handles the button that starts a
 * manual update check. The box values come from the CLBManager singleton and fall back to fixed
 * text when no box is connected or a version is unknown. upgrade replaces the update agent's
 * static popup setting and listener for this screen, and onDestroy puts them back, so the two must
 * stay paired.
 */
package com.app.chonglangbao.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.utils.AppUtil;
import com.tencent.stat.StatService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 关于
 */
public class AboutActivity extends HeaderPanelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = (TextView) findViewById(R.id.txt_version);
        version.setText(getVersion());
        TextView softVersion = (TextView) findViewById(R.id.txt_hard_version);
        softVersion.setText(getSoftVersion());
        TextView hardVersion = (TextView) findViewById(R.id.txt_unmove_version);
        hardVersion.setText(getHardVersion());

        TextView updateTime = (TextView) findViewById(R.id.txt_date);
        updateTime.setText(getApkUpdateTime(this));
    }

    /**
     * Asks the box for its hardware version only while connected. It returns "未连接" when
     * disconnected and "未知版本号" when connected but no version is known.
     */
    private String getHardVersion() {
        CLBManager manager=  CLBManager.instance(this);
        if(manager.isConnectBox()){
            String version= manager.getHardwareVersion();
            return version==null?"未知版本号":version;
        } else{
            return "未连接";
        }
    }


    /**
     * Uses the same fallbacks as getHardVersion, for the software version.
     */
    private String getSoftVersion() {
        CLBManager manager=  CLBManager.instance(this);
        if(manager.isConnectBox()){
            String version= manager.getSoftwareVersion();
            return version==null?"未知版本号":version;
        } else{
            return "未连接";
        }
    }

    /**
     * Reads versionName from the package manager; any exception falls back to "未知版本号".
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "未知版本号";
        }
    }

    /**
     * Uses the modification time of classes.dex inside the installed APK as the update date,
     * formatted yyyy-MM-dd, so month 3, day 5 shows as "-03-05" at the end. Any failure, including
     * a missing entry, is caught and returns an empty string, and the zip is closed in every case.
     */
    public static String getApkUpdateTime(Context context) {
        ZipFile zf = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            zf = new ZipFile(packageInfo.applicationInfo.sourceDir);

            ZipEntry ze = zf.getEntry("classes.dex");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(new Date(ze.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }


    public void upgrade(View v) {
        // Reports the press as a custom "button_click" event with name=check_update before the
        // check starts.
        Properties prop = new Properties();
        prop.setProperty("name", "check_update");
        StatService.trackCustomKVEvent(this, "button_click", prop);

        // The listener shows the update dialog itself, so the service's own popup stays off.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 opens the agent's own update dialog, 1 shows an up-to-date dialog, and
                // 3 shows a timeout toast. Any other status does nothing.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        try {
                            // Any exception while building or showing this dialog is caught and
                            // ignored.
                            new MyCustomDialog(AboutActivity.this, true, "更新提示", "亲,您当前版本已是最新版...", new MyCustomDialog.OnCustomDialogListener() {

                                public void back(boolean flag, String value) {

                                }
                            }).show();
                        }catch(Exception e){}
                        break;


                        case 3: // time out
                            AppUtil.showTst(AboutActivity.this, "连接超时，请稍候重试");
                        break;
                }
            }
        });
        // Starts the check; the result arrives in the listener set above.
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onDestroy() {
        // The service's settings are static: give MainActivity's check back its popup and no listener.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }
}
