/*
 * Final step of password recovery: the user enters the new password twice. Once both entries are
 * non-empty and equal, it posts the phone number and SMS code from the launching intent, with a
 * SHA1 digest of the password, to the reset endpoint. A progress dialog covers the request; the
 * JSON callback dismisses it, shows success or the server's message, and closes the screen on
 * success.
 */
package com.app.chonglangbao.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.AsyncResponsehandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 找回密码中，重新输入密码的界面
 */
public class ResetPwdActivity extends HeaderPanelActivity {
	/**
	 * Intent extra keys the caller must supply; their values are sent as mobile and code.
	 */
	public static final String EXT_PHONE = "phone";
	public static final String EXT_SMS_CODE = "sms_code";

	static boolean isRegister = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_resetpwd);		
	}
	public void onClick(View v)
	{
	    EditText pwd = (EditText)findViewById(R.id.edit_pwd);
	    EditText repwd = (EditText)findViewById(R.id.edit_repwd);
		// Checks run in order, empty fields first and then a mismatch; only input that passes both
		// reaches the network.
		if(TextUtils.isEmpty(pwd.getText()) || TextUtils.isEmpty(repwd.getText()))
		{
			Toast.makeText(this, "请输入有效密码", Toast.LENGTH_SHORT).show();
		}
		else if(!pwd.getText().toString().equals(repwd.getText().toString()))
			{
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			}
		else {
			AsyncHttpClient client=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.add("mobile", getIntent().getStringExtra(EXT_PHONE));
			params.add("code", getIntent().getStringExtra(EXT_SMS_CODE));
			// The password is sent as its SHA1 digest rather than as typed.
			params.add("pwd", HttpRequestManager.SHA1(pwd.getText().toString()));
			ProgressDialog progressDialog=AppUtil.getProgressDialog(this);
			progressDialog.show();
			client.post(HttpRequestManager.getWCURL("/v1/users/password/reset"), params, new AsyncResponsehandler(new JsonCallBack() {
				@Override
				public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
					progressDialog.dismiss();
					// On failure, the server's message field is shown when a body came back;
					// otherwise a generic failure text is shown.
					AppUtil.showTst(ResetPwdActivity.this, isSuccess ? "恭喜，密码变更成功" : response == null ? "重置失败" : response.optString("message"));
					if (isSuccess) finish();
				}
			}, this));

			if(isRegister)
			{
			}
				
		}	
	}
}
