/*
 * Drives the account login flow through Robolectric. The choice screen starts LoginActivity for a
 * result, a phone number and password are typed and submitted, and the tests wait for the server's
 * answer before checking the started screen, the result code and what was stored in preferences.
 * Other tests save an account in preferences and open MainActivity directly, which then logs in
 * again on its own. A password the server accepts fills in the nickname, and one it refuses ends
 * in a dialog that leads back to the choice screen.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private void submit(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.edit_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private void saveAccount(String password) {
        // The phone number and password go to the app preferences, where the main screen's own
        // login reads them. commit writes synchronously, so they are in place before MainActivity
        // is built.
        AppUtil.getPreferences(app).edit().putString("acc", "13800138000").putString("pwd", password).commit();
        // LastLoginType is kept in its own preferences file, under a key of the same name.
        app.getSharedPreferences("LastLoginType", Context.MODE_PRIVATE).edit().putString("LastLoginType", "ZS").commit();
    }

    @Test
    public void accountLoginOpensMainAndClosesBothLoginScreens() throws Exception {
        MainLoginActivity start = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        start.findViewById(R.id.tv_login_chonglangbao).performClick();
        // LoginActivity is built from the very intent the choice screen asked for, so the result
        // it sets can be handed back to that request below.
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        submit(login, "13800138000", "abc123");
        // The login answer does not arrive at once, so the test waits until the screen closes
        // itself.
        until(login::isFinishing);
        assertEquals(MainActivity.class, nextStarted(login));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SharedPreferences prefs = AppUtil.getPreferences(app);
        assertEquals("abc123", prefs.getString("pwd", null));
        // The token held by HttpClientUtil must equal the one saved to preferences.
        assertEquals(HttpClientUtil.getToken(), prefs.getString("token", null));
        // Forwarding the login's RESULT_OK to the choice screen is what makes that screen close
        // too.
        shadowOf(start).receiveResult(asked, shadowOf(login).getResultCode(), null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void wrongLoginShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        // abc124 differs from the accepted abc123 by one character.
        submit(login, "13800138000", "abc124");
        toastIs("手机号或密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves no token behind.
        assertEquals(null, HttpClientUtil.getToken());
    }

    @Test
    public void savedAccountLogsInAgainOnTheMainScreen() throws Exception {
        saveAccount("abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.nickName.getText().toString().equals("浪友\n13800138000"));
        assertTrue(HttpClientUtil.getToken() != null);
    }

    @Test
    public void savedAccountThatNoLongerLogsInAsksToLogInAgain() throws Exception {
        saveAccount("changed1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog may not exist yet while the main screen's own login is still running, so both
        // its presence and its text are polled.
        until(() -> ShadowDialog.getLatestDialog() != null && "当前登录失败，请重新登录".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(MainLoginActivity.class, nextStarted(main));
        assertTrue(main.isFinishing());
    }
}
