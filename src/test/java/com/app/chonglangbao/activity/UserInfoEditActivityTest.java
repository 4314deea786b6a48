/*
 * Exercises the profile screen and the EditActivity it starts for results, against the test
 * server: nickname and password changes, avatar upload and logout. Each test logs in first through
 * profile(). It then replays the started-for-result intent into a new EditActivity and hands the
 * result code back with receiveResult, so the profile row refreshes. MainActivity.loginType is
 * static and shared by every test.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest extends AppTestBase {

    /**
     * A test sets the static login type to "WX". Without this reset, later profiles would show the
     * password row as 不可修改 and refuse to open the editor.
     */
    @After
    public void resetLoginType() {
        MainActivity.loginType = null;
    }

    /** Logs in as the app does, then opens the profile with the intent the side menu sends. */
    private UserInfoEditActivity profile(String mobile, String password) throws Exception {
        login(mobile, password);
        return Robolectric.buildActivity(UserInfoEditActivity.class, new Intent(app, UserInfoEditActivity.class)).setup().get();
    }

    /**
     * Each info row is an included layout with its own tv_info. The lookup therefore goes through
     * the row's view first; searching the activity for R.id.tv_info would return only the first
     * row's text.
     */
    private static String row(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.tv_info)).getText().toString();
    }

    /**
     * Builds the editor from the intent the profile started, so that intent's extras decide
     * whether the name form or the password form appears.
     */
    private static EditActivity editor(Intent intent) {
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Reads the message of the most recent dialog, which shows its text in tv_dialog_content.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
    }

    @Test
    public void showsTheUserAndANewNicknameComesBackToIt() throws Exception {
        UserInfoEditActivity p = profile("13800138000", "abc123");
        // A fresh login shows the nickname 浪友, the mobile number as the id, and six asterisks in
        // place of the password.
        assertEquals("浪友", row(p, R.id.rl_name));
        assertEquals("13800138000", row(p, R.id.rl_id));
        assertEquals("******", row(p, R.id.rl_psw));

        p.findViewById(R.id.rl_name).performClick();
        // The same intent is passed back to receiveResult below, so the profile can match the
        // result to its own request.
        Intent asked = shadowOf(p).getNextStartedActivityForResult().intent;
        EditActivity e = editor(asked);
        assertEquals("浪友", ((TextView) e.findViewById(R.id.et_name)).getText().toString());
        type(e, R.id.et_name, "冲浪者");
        e.findViewById(R.id.btn_ok).performClick();
        // The save is answered asynchronously, so the test waits for the editor to finish before
        // it checks the toast.
        until(e::isFinishing);
        assertEquals("恭喜,修改成功", ShadowToast.getTextOfLatestToast());
        // No data intent is returned, yet the row must show the new name. The profile therefore
        // does not take the name from the result's extras.
        shadowOf(p).receiveResult(asked, shadowOf(e).getResultCode(), null);
        assertEquals("冲浪者", row(p, R.id.rl_name));
    }

    @Test
    public void nicknameLengthTakenNameAndExpiredSession() throws Exception {
        // A second account logs in here. The first account's nickname, 浪友, then counts as taken
        // and gets 昵称已存在 (nickname exists).
        server.addUser("13912345678", "abc123");
        profile("13912345678", "abc123");
        EditActivity e = editor(new Intent(app, EditActivity.class).putExtra("type", UserInfoEditActivity.MODIFY_NAME));
        // A single character is refused with a dialog, so the nickname length check also has a
        // lower bound above one.
        type(e, R.id.et_name, "浪");
        e.findViewById(R.id.btn_ok).performClick();
        assertEquals("昵称长度超出限制，请重新输入", dialogText());
        type(e, R.id.et_name, "浪友");
        e.findViewById(R.id.btn_ok).performClick();
        toastIs("昵称已存在");

        // With an unknown token the change fails. The test expects a failure toast, a 登录已过期
        // (session expired) toast, the token removed from preferences, and the editor still open.
        HttpClientUtil.getInstance(app).setToken("expired");
        type(e, R.id.et_name, "新名字");
        e.findViewById(R.id.btn_ok).performClick();
        toastIs("抱歉,修改失败");
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
        assertFalse(AppUtil.getPreferences(app).contains("token"));
        assertFalse(e.isFinishing());
    }

    @Test
    public void passwordChangeThenLoginWithIt() throws Exception {
        UserInfoEditActivity p = profile("13800138000", "abc123");
        p.findViewById(R.id.rl_psw).performClick();
        EditActivity e = editor(shadowOf(p).getNextStartedActivityForResult().intent);
        type(e, R.id.et_old_psw, "abc123");
        type(e, R.id.et_new_psw, "xyz789");
        e.findViewById(R.id.btn_ok).performClick();
        until(e::isFinishing);
        assertEquals("恭喜,修改成功", ShadowToast.getTextOfLatestToast());
        // The new password replaces the saved "pwd" preference. The login screen below opens
        // prefilled with the account and accepts xyz789.
        assertEquals("xyz789", AppUtil.getPreferences(app).getString("pwd", null));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        assertEquals("13800138000", ((TextView) login.findViewById(R.id.edit_phone)).getText().toString());
        type(login, R.id.edit_password, "xyz789");
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        assertEquals(MainActivity.class, nextStarted(login));
    }

    @Test
    public void passwordRulesWrongOldPasswordAndWeChatUsers() throws Exception {
        profile("13800138000", "abc123");
        EditActivity e = editor(new Intent(app, EditActivity.class).putExtra("type", UserInfoEditActivity.MODIFY_PSW));
        // abc12 has five characters and fails the old-password length check. xyz_789 has seven
        // characters yet fails the new-password check, so that rule also limits which characters
        // count. Only abc124 gets past both checks and is refused as wrong.
        type(e, R.id.et_old_psw, "abc12");
        type(e, R.id.et_new_psw, "xyz789");
        e.findViewById(R.id.btn_ok).performClick();
        assertEquals("原密码长度有误", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_old_psw, "abc123");
        type(e, R.id.et_new_psw, "xyz_789");
        e.findViewById(R.id.btn_ok).performClick();
        assertEquals("新密码长度有误", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_old_psw, "abc124");
        type(e, R.id.et_new_psw, "xyz789");
        e.findViewById(R.id.btn_ok).performClick();
        toastIs("您输入的原密码不正确，请重新输入");
        assertFalse(e.isFinishing());

        // With loginType "WX", the password row reads 不可修改 (cannot be changed). A tap only shows a
        // toast and starts nothing.
        MainActivity.loginType = "WX";
        UserInfoEditActivity p = Robolectric.buildActivity(UserInfoEditActivity.class, new Intent(app, UserInfoEditActivity.class)).setup().get();
        assertEquals("不可修改", row(p, R.id.rl_psw));
        p.findViewById(R.id.rl_psw).performClick();
        assertEquals("抱歉,微信登录无法修改密码...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivityForResult());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cropped image is decoded into the icon
    public void pickedAndCroppedAvatarIsUploadedAndSavedToTheProfile() throws Exception {
        UserInfoEditActivity p = profile("13800138000", "abc123");
        p.findViewById(R.id.rl_icon).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        // The picked file is never decoded by the test. Only its file Uri is returned as the pick
        // result.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The pick result must lead to a second started-for-result intent, the crop. Its
        // EXTRA_OUTPUT names the file the cropped image goes to. The test writes a real 8×8 JPEG
        // there, because the icon decodes it, which is why the test needs native graphics mode.
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // After the upload, the avatar is a URL on the local test server under /upload/. The small
        // avatar is the same URL with _s before .jpg; for example, /upload/a.jpg gives
        // /upload/a_s.jpg. MainActivity.isUpdate must also be set.
        toastIs(app.getString(R.string.user_portrait_uploadi_success));
        User user = UserManager.getUserManager(app).getUser();
        assertTrue(user.avatar.matches("http://127.0.0.1:\\d+/upload/.*\\.jpg"));
        assertEquals(user.avatar.replace(".jpg", "_s.jpg"), user.small_avatar);
        assertTrue(MainActivity.isUpdate);
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndForgetsTheAccount() throws Exception {
        UserInfoEditActivity p = profile("13800138000", "abc123");
        p.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation first. Confirming with tv_ok starts MainLoginActivity with
        // needExitProcess set, and clears acc, pwd and token from preferences as well as the HTTP
        // client's token.
        assertEquals("您确认要退出登录吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needExitProcess", false));
        SharedPreferences prefs = AppUtil.getPreferences(app);
        assertFalse(prefs.contains("acc") || prefs.contains("pwd") || prefs.contains("token"));
        assertNull(HttpClientUtil.getToken());
        assertTrue(p.isFinishing());
    }
}
