/*
 * Tests the screen that sends a text-message code and then either registers a number or resets its
 * password; the mode is the static GetSmsCodeActivity.isRegister. codeAndSubmit drives the whole
 * successful path (number, code request, the code the server issued, password, submit) and waits
 * for the screen to finish. loginWith logs in with the intent the screen hands on and checks that
 * login goes on to the main screen.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetSmsCodeActivityTest extends AppTestBase {

    @After
    public void resetMode() {
        // The flag is static, so a test that sets it would otherwise change the mode of whichever
        // test runs next.
        GetSmsCodeActivity.isRegister = false;
    }

    /** The "get code" button (no id) beside the code field. */
    private static View smsButton(GetSmsCodeActivity a) {
        // The field sits at index 0 of its parent and the button at 1.
        return ((ViewGroup) a.findViewById(R.id.edit_authcode).getParent()).getChildAt(1);
    }

    /** Sends for a code, then submits it with the password; returns the screen after its answer. */
    private GetSmsCodeActivity codeAndSubmit(Intent intent, String mobile, String password) throws Exception {
        GetSmsCodeActivity a = Robolectric.buildActivity(GetSmsCodeActivity.class, intent).setup().get();
        type(a, R.id.edit_phone, mobile);
        smsButton(a).performClick();
        // The server issues the code as part of this send, so reading it before the toast appears
        // would give null.
        toastIs("短信验证码已经发送，请注意查收");
        // Types the code the server issued for this number, the same one a user would receive.
        type(a, R.id.edit_authcode, server.smsCode(mobile));
        type(a, R.id.edit_psd, password);
        a.findViewById(R.id.btn_next).performClick();
        until(a::isFinishing);
        return a;
    }

    private LoginActivity loginWith(Intent intent) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        // peek leaves the intent in place, so callers can still take it with
        // getNextStartedActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
        return login;
    }

    @Test
    public void registerThenLoginShowsTheNewUserDialog() throws Exception {
        MainLoginActivity start = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        start.findViewById(R.id.tv_registered).performClick();
        GetSmsCodeActivity reg = codeAndSubmit(shadowOf(start).getNextStartedActivity(), "13912345678", "pass123");
        assertEquals("恭喜，注册成功", ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(reg).getNextStartedActivity();
        // The is_new extra is passed on to login and from there to the main screen.
        assertTrue(toLogin.getBooleanExtra("is_new", false));

        LoginActivity login = loginWith(toLogin);
        // Built from login's started intent, the main screen shows the first-login reward dialog
        // during setup.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您,首次登陆获赠100积分", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void forgotPasswordResetsItAndLogsInWithTheNewOne() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        first.findViewById(R.id.tv_forget_pwd).performClick();
        Intent intent = shadowOf(first).getNextStartedActivity();
        // The forgot-password link leaves isRegister false, so the screen runs in reset mode.
        assertFalse(GetSmsCodeActivity.isRegister);
        GetSmsCodeActivity reset = codeAndSubmit(intent, "13800138000", "newpw99");
        // In reset mode the submit button carries the find-password label.
        assertEquals(app.getString(R.string.bt_find_psw), ((TextView) reset.findViewById(R.id.btn_next)).getText().toString());
        assertEquals("恭喜，密码变更成功", ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(reset).getNextStartedActivity();
        assertFalse(toLogin.hasExtra("is_new"));
        // The new password is handed on to login, and loginWith succeeding shows that the server
        // accepted it.
        assertEquals("newpw99", toLogin.getStringExtra("password"));
        loginWith(toLogin);
    }

    @Test
    public void phoneCodeAndPasswordRulesStopBeforeTheServer() throws Exception {
        GetSmsCodeActivity.isRegister = true;
        GetSmsCodeActivity a = Robolectric.buildActivity(GetSmsCodeActivity.class, new Intent(app, GetSmsCodeActivity.class)).setup().get();
        smsButton(a).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check, for the code request and for submitting alike.
        type(a, R.id.edit_phone, "1391234567");
        smsButton(a).performClick();
        assertEquals("亲，手机号码格式有误，请重新输入", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("亲，手机号码格式有误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_phone, "13912345678");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // With a code present, the five-character password fails the 6-to-16 rule.
        type(a, R.id.edit_authcode, "123456");
        type(a, R.id.edit_psd, "abc12");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入6-16位字母或数字", ShadowToast.getTextOfLatestToast());
        // No dialog and no code for the number show that every rule stopped the request before it
        // reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.smsCode("13912345678"));
    }

    @Test
    public void takenNumberUnknownNumberAndWrongCodeShowTheServersAnswer() throws Exception {
        GetSmsCodeActivity.isRegister = true;
        GetSmsCodeActivity reg = Robolectric.buildActivity(GetSmsCodeActivity.class, new Intent(app, GetSmsCodeActivity.class)).setup().get();
        type(reg, R.id.edit_phone, "13800138000");
        // This number already has an account, so register mode refuses to send a code.
        smsButton(reg).performClick();
        toastIs("该手机号已注册");

        type(reg, R.id.edit_phone, "13912345678");
        smsButton(reg).performClick();
        toastIs("短信验证码已经发送，请注意查收");
        // An extra digit makes the code wrong; the screen stays open after the refusal.
        type(reg, R.id.edit_authcode, server.smsCode("13912345678") + "0");
        type(reg, R.id.edit_psd, "pass123");
        reg.findViewById(R.id.btn_next).performClick();
        toastIs("亲，验证码错误");
        assertFalse(reg.isFinishing());

        // Reset mode for a number that has no account.
        GetSmsCodeActivity.isRegister = false;
        GetSmsCodeActivity reset = Robolectric.buildActivity(GetSmsCodeActivity.class, new Intent(app, GetSmsCodeActivity.class)).setup().get();
        type(reset, R.id.edit_phone, "13912345679");
        smsButton(reset).performClick();
        toastIs("该手机号未注册");
    }
}
