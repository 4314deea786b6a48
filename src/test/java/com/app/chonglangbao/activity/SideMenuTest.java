/*
 * Checks the main screen's side menu. The menu is hidden until the header's left view opens it,
 * and each entry then starts its own activity. Entries are given either as a view, the nickname's
 * parent row, or as a view id. nextStarted reports the class of the next activity started. The
 * second test stops the box first, to show that WiFi settings refuse to open without it.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.HeaderPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTestBase {

    @Test
    public void everyEntryOpensItsScreen() throws Exception {
        MainActivity main = MainActivityTest.connected(app).get();
        View about = main.findViewById(R.id.btn_menu_about);
        // The menu is closed at first, so its entries are not shown.
        assertFalse(about.isShown());
        ((HeaderPanel) main.findViewById(R.id.headerPanel)).getLeftView().performClick();
        assertTrue(about.isShown());
        TextView nick = main.findViewById(R.id.txt_nickname);
        // The nickname line holds the nickname, a line break, then the mobile number.
        assertEquals("浪友\n13800138000", nick.getText().toString());
        Object[][] entries = {{nick.getParent(), UserInfoEditActivity.class}, {R.id.tv_order, OrderActivity.class},
                {R.id.btn_trafficcard_manager, TrafficCardManagerActivity.class}, {R.id.btn_menu_setting, WifiPwdSettingActivity.class},
                {R.id.btn_menu_remind, TrafficNoticeActivity.class}, {R.id.btn_menu_service, CustomerServiceActivity.class},
                {R.id.btn_menu_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            // The profile row has no id of its own here, so it is kept as a view and reached
            // through the nickname's parent.
            View v = entry[0] instanceof View ? (View) entry[0] : main.findViewById((Integer) entry[0]);
            v.performClick();
            // Each click must start exactly the listed activity; the menu stays usable between
            // clicks.
            assertEquals(entry[1], nextStarted(main));
        }
        main.findViewById(R.id.tv_integral).performClick();
        // 积分 opens nothing and only shows a toast, which must appear once.
        assertEquals(1, MainActivityTest.count("积分模块，攻城狮玩命开发中..."));
    }

    @Test
    public void wifiSettingsNeedTheBox() throws Exception {
        // The box is stopped before login and before main opens, so main never finds it.
        box.stop();
        MainActivityTest.login(app, false);
        MainActivity main = MainActivityTest.open(app).get();
        main.findViewById(R.id.btn_menu_setting).performClick();
        assertEquals("请检查是否连接路由器", ShadowToast.getTextOfLatestToast());
        // With no box, WiFi settings show a toast and start nothing.
        assertNull(nextStarted(main));
    }
}
