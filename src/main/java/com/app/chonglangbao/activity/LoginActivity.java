/*
 * Logs the user in from a phone and password form. onCreate fills the fields from the intent or
 * from the saved account. login hands them, with isNew, to UserManager.newLogin, and the answer
 * either opens the main screen or shows the server's message. A loading dialog covers the request
 * and is dismissed on both outcomes.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.utils.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Account login. After registration or a password reset the phone, the password and is_new come in the
 * intent; otherwise the saved account is filled in.
 */
public class LoginActivity extends HeaderPanelActivity {
    private EditText editPhone;
    private EditText editPassword;
    /**
     * Read once from the intent and sent with every login attempt made from this screen.
     */
    private boolean isNew;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPassword = (EditText) findViewById(R.id.edit_password);

        Intent intent = getIntent();
        isNew = intent.getBooleanExtra("is_new", false);
        String phone = intent.getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            // Falls back to the saved "acc" preference; with neither, the field stays empty.
            phone = AppUtil.getPreferences(this).getString("acc", "");
        }
        editPhone.setText(phone);
        String password = intent.getStringExtra("password");
        if (!TextUtils.isEmpty(password)) {
            editPassword.setText(password);
        }
    }

    public void login(View v) {
        // Only the phone is trimmed; spaces in the password are sent as typed.
        String phone = editPhone.getText().toString().trim();
        String password = editPassword.getText().toString();
        // Each press replaces the field with a new dialog, so the callback dismisses the most
        // recent one.
        loadingDialog = createLoadingDialog("登录中...");
        loadingDialog.show();
        UserManager.getUserManager(this).newLogin(this, isNew, phone, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed before finish, so it is not left on a closing screen.
                loadingDialog.dismiss();
                // MainLoginActivity closes itself on RESULT_OK.
                setResult(RESULT_OK);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingDialog.dismiss();
                // newLogin hands over the server's message as the body.
                String message = responseBody == null ? "" : new String(responseBody);
                AppUtil.showTst(LoginActivity.this, TextUtils.isEmpty(message) ? "登录失败" : message);
            }
        });
    }

    /**
     * The only way into password reset: GetSmsCodeActivity in reset mode.
     */
    public void forgetPassword(View v) {
        // The mode is a static flag rather than an intent extra, so it must be set before the
        // screen starts; false picks reset instead of registration.
        GetSmsCodeActivity.isRegister = false;
        startActivity(new Intent(this, GetSmsCodeActivity.class));
    }
}
