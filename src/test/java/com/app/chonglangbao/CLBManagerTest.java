/*
 * Drives CLBManager against the box on loopback and checks what its state holds after each read.
 * The manager is one shared instance, so every assertion sees what earlier getBoxInfo, findBox or
 * checkBoxWifi calls stored in it, and a reply that ends early leaves the fields after the cut at
 * their previous values.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.chonglangbao.activity.MainActivityTest;
import com.app.chonglangbao.model.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The box's reply fields as CLBManager reads them, with short and odd replies from the box. */
@RunWith(RobolectricTestRunner.class)
public class CLBManagerTest extends AppTestBase {

    @Test
    public void aDeviceListOf128BytesOrMoreEndsTheReplyThere() throws Exception {
        CLBManager manager = CLBManager.instance(app);
        manager.getBoxInfo();
        // The upload counter from the first read is the baseline; a larger value after the second
        // read shows that the second reply was parsed up to the device list.
        long upload = manager.getUploadFlow();
        // The three entries are 52, 52 and 54 characters long, 158 together, which is well past
        // the 128-byte mark.
        box.setConnected("a-very-long-device-name-number-one=A4:5E:60:11:22:01", "a-very-long-device-name-number-two=64:09:80:33:44:02",
                "a-very-long-device-name-number-three=64:09:80:33:44:03");
        box.setBlacklist();
        manager.getBoxInfo();
        assertTrue(manager.getUploadFlow() > upload); // fields before the list are read
        // The count and provider fields come before the list, so they take the new reply's values,
        // while the device list and the blacklist keep what the first read stored.
        assertEquals("3", manager.getConnectedDeviceNum());
        assertEquals("success", manager.getServiceProvider());
        assertEquals("iPhone=A4:5E:60:11:22:01;MiPad=64:09:80:33:44:02", manager.getConnectDevices()); // kept
        assertEquals(2, DeviceBean.getBlackData(app).size()); // the old blacklist stays too
    }

    @Test
    public void aBlankCardFieldEndsTheReplyBeforeTheCard() throws Exception {
        CLBManager manager = CLBManager.instance(app);
        manager.getBoxInfo();
        assertEquals("8986011234567890001", manager.getCurrentDeviceId()); // 20 digits cut to 19
        // The same 19-digit id is also saved where getSSID reads it, so screens opened later see
        // the card without reading the box again.
        assertEquals("8986011234567890001", CLBManager.getSSID(app));
        // A blank card and a weaker signal are sent together: the signal staying at -60 after the
        // read shows that the whole reply was dropped at the card field, not just the card
        // ignored.
        box.setIccid("   ");
        box.setSignal(-100);
        manager.getBoxInfo();
        assertEquals("8986011234567890001", manager.getCurrentDeviceId());
        assertEquals("8986011234567890001", CLBManager.getSSID(app));
        assertEquals(-60, manager.getSignalStrength());
        assertEquals("CLB-4D5E", manager.getWifiName());
    }

    @Test
    public void aBoxThatStopsAnsweringIsLostAndResets() throws Exception {
        CLBManager manager = CLBManager.instance(app);
        MainActivityTest.findBox(app);
        assertEquals("2", manager.getConnectedDeviceNum());
        box.stop();
        // Counts this process's open file descriptors before the retries, so leaking one socket
        // per try would show up as three or more extra.
        int open = new File("/proc/self/fd").list().length;
        manager.checkBoxWifi();
        until(() -> "0".equals(manager.getConnectedDeviceNum())); // after three 1 s tries
        assertTrue(new File("/proc/self/fd").list().length < open + 3); // each try's socket is closed
        assertFalse(manager.isConnectBox());
        assertEquals("", manager.getCurrentDeviceId());
        // After the reset the id is empty and the signal reads 3 instead of keeping -60.
        assertEquals(3, manager.getSignalStrength());
    }

    @Test
    public void aRefusedWifiChangeSaysSoAndSkipsTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        // An empty name with a password of letters and digits is refused: the callback is never
        // called, so result stays null, and the box keeps its name.
        CLBManager.instance(app).setBoxNameAndPwd(activity, "", "abc12345", result::set);
        until(() -> "修改盒子信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, result.get());
        assertEquals("CLB-4D5E", box.getWifiName());
    }
}
