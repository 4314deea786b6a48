/*
 * Collects a phone number, SMS code and password, then either registers a new account or resets a
 * password, depending on the static isRegister flag. getSmsCode checks the phone number and asks
 * UserManager to send a code. doNext checks all three fields and verifies the code with the
 * server; only after that succeeds does it send the register or reset request. On success the
 * credentials are backed up and LoginActivity is opened with them.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.ui.EditDelText;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.utils.AppUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmsCodeActivity extends HeaderPanelActivity {
	/**
	 * Shared across instances. MainLoginActivity sets it to true before opening registration; when
	 * it is false, the screen is relabelled for password recovery.
	 */
	static boolean isRegister = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_get_authcode);
		initViews();
	}

	private void initViews() {
		HeaderPanel tvHeaderPanel = (HeaderPanel)findViewById(R.id.headerPanel);
		Button btFindPSW = (Button) findViewById(R.id.btn_next);
		TextView tvNewPSW = (TextView) findViewById(R.id.tv_new_psd);
		// The layout's default texts serve registration, so only recovery mode needs them
		// replaced.
		if (!isRegister) {
			tvNewPSW.setText(getString(R.string.tv_new_psw));
			tvHeaderPanel.setTitle(getString(R.string.tv_find_psw));
			btFindPSW.setText(getString(R.string.bt_find_psw));
		}
	}

	public void getSmsCode(View v) {//获取验证码
		final EditDelText phone = (EditDelText) findViewById(R.id.edit_phone);
		if (TextUtils.isEmpty(phone.getText())) {
			Toast.makeText(GetSmsCodeActivity.this, "请输入手机号码", Toast.LENGTH_SHORT)
					.show();
		} else if (!UserManager.isPhone(phone.getText().toString())) {
			AppUtil.showTst(this, "亲，手机号码格式有误，请重新输入");
		} else {
			final Dialog progressDialog = createLoadingDialog(null);
			progressDialog.show();
			// isRegister is forwarded so the request states which flow the code is for.
			UserManager.getUserManager(this).getVerification(phone.getText().toString(), isRegister, GetSmsCodeActivity.this, new JsonCallBack(){
				@Override
				public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
					progressDialog.dismiss();
					if(isSuccess)
					{
						AppUtil.showTst(GetSmsCodeActivity.this,"短信验证码已经发送，请注意查收");

					}else {
						// On failure the server's message field is shown; if the response lacks
						// it, the JSONException is only printed and no toast appears.
						try {
							String msg = response.getString("message");
							AppUtil.showTst(GetSmsCodeActivity.this,msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public void doNext(View v) {//执行下一步操作
		final EditDelText phone = (EditDelText) findViewById(R.id.edit_phone);
		final EditDelText code = (EditDelText) findViewById(R.id.edit_authcode);
		final EditDelText psw = (EditDelText) findViewById(R.id.edit_psd);
		if (!UserManager.isPhone(phone.getText().toString())) {
			AppUtil.showTst(this,"亲，手机号码格式有误，请重新输入");
		} else if (TextUtils.isEmpty(code.getText())) {
			Toast.makeText(GetSmsCodeActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
					.show();
		} else {
			final String pswValue = psw.getText().toString();

			// Accepts only 6 to 16 ASCII letters or digits: "abc123" passes, "abc12" is too short
			// and "abc_123" fails on the underscore.
			Pattern pat = Pattern.compile("[\\da-zA-Z]{6,16}");
			Matcher mat = pat.matcher(pswValue);

				if (!mat.matches()) {
					Toast.makeText(GetSmsCodeActivity.this, "请输入6-16位字母或数字",
							Toast.LENGTH_SHORT).show();
				} else {
					final String mobile = phone.getText().toString();
					final String validate = code.getText().toString();
					// This dialog stays up across both the verification request and the follow-up
					// request; each outcome path dismisses it.
					final Dialog progress = createLoadingDialog(null);
					progress.show();
					UserManager.getUserManager(this).checkVerification(mobile, validate,  this, new JsonCallBack() {
						@Override
						public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
							if (isSuccess) {
								JsonCallBack callBack;
								// One callback serves both register and reset, so they share the
								// same success and error handling.
								callBack = new JsonCallBack()
								{
									@Override
									public void onJSONResponse(boolean isSuccess, JSONObject response
											, Throwable error) {
										progress.dismiss();
										if(isSuccess)
										{
											if(isRegister)
												AppUtil.showTst(GetSmsCodeActivity.this,"恭喜，注册成功");
											else
												AppUtil.showTst(GetSmsCodeActivity.this,"恭喜，密码变更成功");
											// Credentials are backed up before leaving, and also
											// handed to LoginActivity in the bundle under phone
											// and password.
											UserManager.backUp(GetSmsCodeActivity.this,mobile,pswValue);
											Intent intent = new Intent(GetSmsCodeActivity.this, LoginActivity.class);

											Bundle bundle = new Bundle();
											bundle.putString("phone",mobile);
											bundle.putString("password", pswValue);
											if(isRegister)
												bundle.putBoolean("is_new", true);
											intent.putExtras(bundle);
											startActivity(intent);
											finish();
										}else
										{
											try {
												String result = response.getString("message");
												AppUtil.showTst(GetSmsCodeActivity.this, result);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								};
								if (isRegister)
									UserManager.getUserManager(GetSmsCodeActivity.this).registerUser(mobile
											, validate, pswValue,  GetSmsCodeActivity.this, callBack);
								else
									UserManager.getUserManager(GetSmsCodeActivity.this).resetPsw(mobile
											, validate, pswValue, GetSmsCodeActivity.this, callBack);

							} else {
								progress.dismiss();
								AppUtil.showTst(GetSmsCodeActivity.this, "亲，验证码错误");

							}
						}
					});

				}

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen whenever a result comes back as RESULT_OK.
		if(resultCode == RESULT_OK)
		{
			finish();
		}
	}
}
