/*
 * Covers the login choice screen: the account, Weibo and register taps, the WeChat sign-in and the
 * offline check. For WeChat, the tap shows a dialog, records the screen in CLBApp.mActivity and
 * starts WXEntryActivity. The test builds that activity from the intent and waits until it closes.
 * Whether the sign-in succeeds depends only on whether an auth code was given to WXAPIFactory. The
 * statics these flows set are cleared after each test, so one test's login type or register flag
 * cannot leak into the next.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainLoginActivityTest extends AppTestBase {

    @After
    public void resetStatics() {
        // These four fields are static and outlive the test, so they are cleared after each test
        // whatever its outcome.
        CLBApp.mActivity = null;
        GetSmsCodeActivity.isRegister = false;
        WXAPIFactory.setAuthCodeForTest(null);
        MainActivity.loginType = null;
    }

    private MainLoginActivity start() {
        return Robolectric.buildActivity(MainLoginActivity.class).setup().get();
    }

    @Test
    public void accountWeiboAndRegisterChoicesOnAWifiOnlyDevice() throws Exception {
        noMobileRadio();
        MainLoginActivity a = start();
        a.findViewById(R.id.tv_login_chonglangbao).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Account login is started for a result under request code 0, so the choice screen hears
        // back when it succeeds.
        assertEquals(0, login.requestCode);

        a.findViewById(R.id.tv_login_weibo).performClick();
        assertEquals("微博登录功能，正在上线审核中，敬请期待...", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_registered).performClick();
        assertEquals(GetSmsCodeActivity.class, nextStarted(a));
        // Register opens the SMS-code screen with the static register flag raised, and
        // resetStatics lowers it again afterwards.
        assertTrue(GetSmsCodeActivity.isRegister);
    }

    /** Taps 微信登录, then lets WXEntryActivity take the WeChat stand-in's answer until it closes. */
    private WXEntryActivity weChat(MainLoginActivity a) throws Exception {
        a.findViewById(R.id.tv_login_wechat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The tap records this screen in CLBApp.mActivity before any answer comes back.
        assertSame(a, CLBApp.mActivity);
        Intent answer = shadowOf(a).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The sign-in does not finish at once, so the test waits until the entry screen closes
        // itself.
        until(entry::isFinishing);
        return entry;
    }

    private String lastLoginType() {
        // The empty default means no login type was ever saved.
        return app.getSharedPreferences("LastLoginType", 0).getString("LastLoginType", "");
    }

    @Test
    public void weChatSignInWithACodeOpensTheMainScreenAsTheWeChatUser() throws Exception {
        // Giving WXAPIFactory an auth code makes the answer a successful sign-in.
        WXAPIFactory.setAuthCodeForTest("wx-code-9");
        MainLoginActivity a = start();
        Intent main = shadowOf(weChat(a)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A successful sign-in closes the choice screen as well as the entry screen.
        assertTrue(a.isFinishing());
        assertEquals("WX", lastLoginType());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("WX", MainActivity.loginType); // a WeChat user: no password to change
        TextView nick = m.findViewById(R.id.txt_nickname);
        // The nickname does not appear at once, so it is waited for rather than read straight
        // away.
        until(() -> nick.getText().toString().startsWith("微信用户"));
    }

    @Test
    public void refusedWeChatSignInLogsNobodyIn() throws Exception {
        MainLoginActivity a = start();
        // With no auth code set, the entry screen closes without starting anything.
        assertNull(shadowOf(weChat(a)).getNextStartedActivity());
        assertFalse(UserManager.getUserManager(app).isLogin());
        assertEquals("", lastLoginType());
    }

    @Test
    public void offlineBlocksChoicesOnlyWithoutToken() throws Exception {
        // Wi-Fi is turned off before the screen opens, so the screen starts offline.
        wifi(false);
        MainLoginActivity a = start();
        a.findViewById(R.id.tv_login_chonglangbao).performClick();
        // Offline and with no token, the tap starts nothing and shows the connect-to-network
        // dialog instead.
        assertNull(nextStarted(a));
        assertEquals("亲，请先连接网络 ...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());

        // A saved token is enough to let the same tap through while still offline.
        AppUtil.getPreferences(app).edit().putString("token", "saved").commit();
        a.findViewById(R.id.tv_login_chonglangbao).performClick();
        assertEquals(LoginActivity.class, nextStarted(a));
    }

    @Test
    public void backBeforeWeChatFinishesWithoutCrash() {
        // CLBApp.mActivity is null, as it is before any WeChat tap.
        CLBApp.mActivity = null;
        MainLoginActivity a = start();
        // Both the down and the up event are sent, as a real key press produces, and the screen
        // must finish without throwing.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
