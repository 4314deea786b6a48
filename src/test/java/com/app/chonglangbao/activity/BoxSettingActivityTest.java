/*
 * Opens the box settings screen after a box has been found, checks that each field shows its
 * label, a line break and the box's value, then checks that the Wi-Fi button opens the Wi-Fi name
 * and password screen.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxSettingActivityTest extends AppTestBase {

    @Test
    public void showsTheBoxInfoAndOpensWifiSettings() throws Exception {
        MainActivityTest.findBox(app); // as the main screen does on connect
        BoxSettingActivity settings = Robolectric.buildActivity(BoxSettingActivity.class).setup().get();
        // The fields fill after the screen opens, so the test waits on the hardware version and
        // checks the rest once it shows.
        until(() -> text(settings, R.id.txt_hardware_version).equals("硬件版本\nMIP903-H1"));
        assertEquals("软件版本\n1.0.3", text(settings, R.id.txt_software_version));
        assertEquals("当前连接的设备数\n2", text(settings, R.id.txt_devices));
        // Running time and flow counters change while the box runs, so they are matched by
        // pattern: one hour and some minutes, and any decimal number of MB.
        assertTrue(text(settings, R.id.txt_running_time).matches("已运行\n1:0[0-9]:[0-9]{2}"));
        assertTrue(text(settings, R.id.txt_upload_flow).matches("当前上传流量\n[0-9.]+MB"));
        assertTrue(text(settings, R.id.txt_download_flow).matches("当前下载流量\n[0-9.]+MB"));
        assertEquals("修改WIFI名称和密码\nCLB-4D5E", text(settings, R.id.btn_goToresetWifi));
        settings.findViewById(R.id.btn_goToresetWifi).performClick();
        assertEquals(WifiPwdSettingActivity.class, nextStarted(settings));
    }
}
