/*
 * Entry screen offering account login, an IWXAPI-based login, a button that only shows a notice,
 * and registration. Before dispatching any click, it shows a prompt if there is no stored token
 * and neither Wi-Fi nor mobile data is connected or connecting. The IWXAPI login stores this
 * activity in CLBApp.mActivity, shows a loading dialog and sends an auth request; the dialog is
 * closed after eight seconds whether or not a response arrives. When the activity is launched with
 * needExitProcess, destroying it also asks the system to kill the app's background processes.
 */
package com.app.chonglangbao.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.utils.AppUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MainLoginActivity extends HeaderPanelActivity implements
		View.OnClickListener, IWXAPIEventHandler {

	private IWXAPI api;
	Dialog progressDialog;
	/**
	 * Static, so it outlives the instance; set from the launching intent in onCreate and read in
	 * onDestroy.
	 */
	public static boolean needExitProcess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_login);
		initView();
		needExitProcess = getIntent().getBooleanExtra("needExitProcess",false);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initView() {
		TextView tvLoginChonglangbao = (TextView) findViewById(R.id.tv_login_chonglangbao);
		TextView tvLoginWechat = (TextView) findViewById(R.id.tv_login_wechat);
		TextView tv_login_weibo = (TextView) findViewById(R.id.tv_login_weibo);
		TextView tvRegistered = (TextView) findViewById(R.id.tv_registered);
		tvLoginChonglangbao.setOnClickListener(this);
		tvLoginWechat.setOnClickListener(this);
		tv_login_weibo.setOnClickListener(this);
		tvRegistered.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginActivity is started for a result, so RESULT_OK from it closes this screen too;
		// requestCode is not checked.
		if(resultCode == RESULT_OK)
		{
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		//网络连接状态：
		SharedPreferences sp = AppUtil.getPreferences(MainLoginActivity.this);
		String token = sp.getString("token","");
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
		NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = mobile != null && mobile.isConnectedOrConnecting();
		// The prompt appears only when there is no connection and no stored token; a saved token
		// lets the user through while offline.
		if (!(wifi | internet) && TextUtils.isEmpty(token)) {
			MyCustomDialog dialog = new MyCustomDialog(MainLoginActivity.this, true, "提示",
					"亲，请先连接网络 ...", new MyCustomDialog.OnCustomDialogListener() {

				@Override
				public void back(boolean result, String data) {

				}
			});
			dialog.show();
		} else {
			switch (v.getId()) {
				case R.id.tv_login_chonglangbao:
					Intent intent = new Intent().setClass(MainLoginActivity.this, LoginActivity.class);
					// Started for a result so that onActivityResult can close this screen after a
					// successful login.
					startActivityForResult(intent, 0);
					break;
				case R.id.tv_login_wechat://微信登录
					progressDialog = createLoadingDialog(null);
					// Stored so that the key handler below can finish this activity later.
					CLBApp.mActivity = MainLoginActivity.this;
					sendAuthRequest();
					break;
				case R.id.tv_login_weibo:
					AppUtil.showTst(MainLoginActivity.this,"微博登录功能，正在上线审核中，敬请期待...");
					break;
				case R.id.tv_registered:
					// Set before launching so that GetSmsCodeActivity opens in registration mode
					// rather than password recovery.
					GetSmsCodeActivity.isRegister = true;
					Intent i = new Intent(MainLoginActivity.this, GetSmsCodeActivity.class);
					startActivity(i);
					break;
			}
		}
	}


	public void sendAuthRequest(){
		progressDialog.show();
		SendAuth.Req req = new SendAuth.Req();
		// Requests the user-info scope; state is a fixed string sent along with the request.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
		//8秒后关闭加载框
		new Thread()
		{
			@Override
			public void run() {
				super.run();
				// Sleeps 8000 ms on a separate thread, then dismisses the dialog whether or not a
				// response arrived.
				SystemClock.sleep(8000);
				progressDialog.dismiss();
			}
		}.start();

	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the window.
		if(progressDialog !=null && progressDialog.isShowing())
			progressDialog.dismiss();

		if(needExitProcess)
		{
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Kills background processes of the app's own package, and only when the launching
			// intent asked for it.
			am.killBackgroundProcesses("com.app.chonglangbao");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press finishes the activity stored in CLBApp.mActivity, if one is stored, before
		// the default key handling.
		if (CLBApp.mActivity != null) CLBApp.mActivity.finish();
		return super.onKeyDown(keyCode, event);
	}
}
