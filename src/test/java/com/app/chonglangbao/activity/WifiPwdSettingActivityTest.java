/*
 * Tests the Wi-Fi name and password screen against the simulated box. A valid change, once
 * confirmed in the restart dialog, must reach the box. A bad name, a bad password or a lost
 * connection stops at a toast and opens no dialog. Opened from the main screen's settings button,
 * the screen starts prefilled with the box's current name and password.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiPwdSettingActivityTest extends AppTestBase {

    /** Types the name and password and presses 确定; the toast shown, or null. */
    private static String submit(WifiPwdSettingActivity a, String name, String pwd) {
        // The toast is reset first, so a null return means this submit showed no toast rather than
        // an earlier one.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.edit_pwd)).setText(name);
        ((EditText) a.findViewById(R.id.edit_repwd)).setText(pwd);
        // The button is found by its 确定 label, not by an id.
        MainActivityTest.withText(a.getWindow().getDecorView(), "确定").performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newNameAndPasswordReachTheBox() throws Exception {
        MainActivity main = MainActivityTest.connected(app).get();
        main.findViewById(R.id.btn_menu_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the main screen's settings button starts, so it gets the same
        // extras the app sends.
        WifiPwdSettingActivity wifi = Robolectric.buildActivity(WifiPwdSettingActivity.class, intent).setup().get();
        assertEquals("CLB-4D5E", ((EditText) wifi.findViewById(R.id.edit_pwd)).getText().toString());
        assertEquals("12345678", ((EditText) wifi.findViewById(R.id.edit_repwd)).getText().toString());
        submit(wifi, "my_wifi", "abc12345");
        // The change restarts the router, so the 该修改将重启路由器 (this will restart the router)
        // confirmation must be accepted. The success dialog then asks the user to reconnect, and
        // it must appear exactly once.
        MainActivityTest.ok("该修改将重启路由器");
        until(() -> MainActivityTest.count("恭喜，路由器修改成功！请重连接...") == 1);
        assertEquals("修改盒子信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("my_wifi", box.getWifiName());
        assertEquals("abc12345", box.getWifiPassword());
    }

    @Test
    public void nameAndPasswordRulesThenADroppedBox() throws Exception {
        MainActivityTest.findBox(app);
        WifiPwdSettingActivity wifi = Robolectric.buildActivity(WifiPwdSettingActivity.class).setup().get();
        // A space in the name and a seven-character password are each refused with a toast and no
        // dialog. The eight-character abc12345 passes, as the first test shows.
        assertEquals("wifi名称格式错误", submit(wifi, "my wifi", "abc12345"));
        assertEquals("wifi密码格式错误", submit(wifi, "my_wifi", "abc1234"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // After wifi(false) and the connectivity broadcast, the test waits until isConnectBox
        // turns false so the submit does not race the change. The submit is then refused with
        // 已断开连接 (disconnected), and the box keeps its old name.
        wifi(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> !CLBManager.instance(app).isConnectBox());
        assertEquals("已断开连接", submit(wifi, "my_wifi", "abc12345"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals("CLB-4D5E", box.getWifiName());
    }
}
