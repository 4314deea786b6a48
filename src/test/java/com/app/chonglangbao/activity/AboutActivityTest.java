/*
 * Checks the about screen's version fields and its update check. checkUpdate opens the screen,
 * presses the button labelled 检查更新 and runs pending main-looper work. The result depends on what
 * has been published to the update agent, which the @After method clears, together with the update
 * listener, so a published response cannot reach later tests.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppTestBase {

    @After
    public void withdrawUpdate() {
        UmengUpdateAgent.publish(null);
        UmengUpdateAgent.setUpdateListener(null);
    }

    private static AboutActivity checkUpdate() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MainActivityTest.withText(about.getWindow().getDecorView(), "检查更新").performClick();
        // Running pending work makes the dialog from the update check exist before the tests count
        // or inspect dialogs.
        MainActivityTest.idle(0);
        return about;
    }

    @Test
    public void showsVersionsAndSaysTheAppIsLatest() throws Exception {
        MainActivityTest.findBox(app);
        AboutActivity about = checkUpdate();
        // The app's version, then the box's software and hardware versions, which are known
        // because findBox connected to the box first.
        assertEquals("1.0", text(about, R.id.txt_version));
        assertEquals("1.0.3", text(about, R.id.txt_hard_version));
        assertEquals("MIP903-H1", text(about, R.id.txt_unmove_version));
        assertEquals(1, MainActivityTest.count("更新提示|亲,您当前版本已是最新版..."));
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        UmengUpdateAgent.publish(new UpdateResponse(2, "2.0", "修复若干问题"));
        AboutActivity about = checkUpdate();
        // No box was found in this test, so the box field shows 未连接.
        assertEquals("未连接", text(about, R.id.txt_hard_version));
        assertEquals(0, MainActivityTest.count("亲,您当前版本已是最新版..."));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the update service's offer
    }
}
