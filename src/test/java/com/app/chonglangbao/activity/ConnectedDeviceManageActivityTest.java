/*
 * Opens the device manager from the main screen's device count and checks its sectioned list: a
 * header for connected devices, each device, a blacklist header and each blacklisted device.
 * Tapping a blacklisted row offers its removal, and tapping a connected row offers a kick. Only a
 * confirmed kick records a MAC in RequestJNI.lastBlockedMac, which is cleared before and after the
 * test so other tests never see its value.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.hilan.jni.RequestJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectedDeviceManageActivityTest extends AppTestBase {

    @Test
    public void sectionsFromTheBoxAndKickBlocksTheDevicesMac() throws Exception {
        RequestJNI.lastBlockedMac = null;
        MainActivity main = MainActivityTest.connected(app).get();
        main.txt_device_num.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ConnectedDeviceManageActivity devices = Robolectric.buildActivity(ConnectedDeviceManageActivity.class, intent).setup().get();
        ListView list = devices.findViewById(R.id.pinnedSectionListView1);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows are built straight from the adapter, headers included, so list positions match: 0
        // and 3 are the headers, 1 and 2 the connected devices, 4 the blacklisted one.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        assertEquals("[已连接设备, iPhone=A4:5E:60:11:22:01, MiPad=64:09:80:33:44:02, 黑名单, android-7f3a=DC:0B:34:55:66:03]", rows.toString());
        // Position 4 is the blacklisted device; confirming its removal leaves lastBlockedMac null,
        // so removal does not go through the block call.
        list.performItemClick(null, 4, 4);
        assertEquals(1, MainActivityTest.count("是否将该设备从黑名单中删除？"));
        MainActivityTest.ok("是否将该设备从黑名单中删除？");
        assertNull(RequestJNI.lastBlockedMac);
        list.performItemClick(null, 2, 2);
        // Cancelling the dialog for the second connected device blocks nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertNull(RequestJNI.lastBlockedMac);
        list.performItemClick(null, 2, 2);
        MainActivityTest.ok("是否将该设备踢下线？");
        // Confirming the kick blocks that row's MAC, the part after the "=".
        assertEquals("64:09:80:33:44:02", RequestJNI.lastBlockedMac);
        RequestJNI.lastBlockedMac = null;
    }
}
