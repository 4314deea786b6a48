/*
 * Tests the screen that sets a new password after an SMS code. It is opened with the phone number
 * and the code as extras, checks both fields locally, then sends the change and finishes when it
 * succeeds. smsCode has the app ask for a reset code through UserManager and reads back what the
 * server issued, so the code matches that number. The second test appends a digit to make the code
 * wrong and checks that every failure keeps the screen open.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest extends AppTestBase {
    private static final String MOBILE = "13800138000";

    /** A reset code sent by the server, as the SMS screen asks for it. */
    private String smsCode() throws Exception {
        // The callback is ignored; the wait below watches the server for the issued code instead.
        UserManager.getUserManager(app).getVerification(MOBILE, false, app, (ok, json, e) -> { });
        until(() -> server.smsCode(MOBILE) != null);
        return server.smsCode(MOBILE);
    }

    private ResetPwdActivity screen(String code) {
        return Robolectric.buildActivity(ResetPwdActivity.class, new Intent(app, ResetPwdActivity.class)
                .putExtra(ResetPwdActivity.EXT_PHONE, MOBILE).putExtra(ResetPwdActivity.EXT_SMS_CODE, code)).setup().get();
    }

    /** Types both fields and clicks the confirm button (no id: last in its row). */
    private static void submit(ResetPwdActivity a, String pwd, String again) {
        ((TextView) a.findViewById(R.id.edit_pwd)).setText(pwd);
        ((TextView) a.findViewById(R.id.edit_repwd)).setText(again);
        ((ViewGroup) a.findViewById(R.id.edit_pwd).getParent()).getChildAt(2).performClick();
    }

    @Test
    public void sendsTheNewPasswordWithTheCodeAndFinishes() throws Exception {
        ResetPwdActivity a = screen(smsCode());
        submit(a, "newpw1", "newpw1");
        // On success the screen finishes itself and closes its progress dialog.
        until(a::isFinishing);
        assertEquals("恭喜，密码变更成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Logging in with the new password shows the server stored it.
        login(MOBILE, "newpw1");
    }

    @Test
    public void emptyOrDifferentPasswordsAndWrongCodeKeepTheScreen() throws Exception {
        // Appending "0" makes a code one digit longer, so it can never match the one issued.
        ResetPwdActivity a = screen(smsCode() + "0");
        // An empty second field and a mismatch are caught before any request, with only a toast
        // each.
        submit(a, "newpw1", "");
        assertEquals("请输入有效密码", ShadowToast.getTextOfLatestToast());
        submit(a, "newpw1", "newpw2");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        submit(a, "newpw1", "newpw1");
        // The progress dialog appears only once both fields pass and the request is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A code the server rejects closes the dialog but leaves the screen open for another try.
        assertFalse(a.isFinishing());
    }
}
