/*
 * Splash screen that configures the statistics SDK, then checks for a Wi-Fi or mobile connection
 * one second after each resume. With a connection, it routes by the stored token: no token opens
 * login; otherwise the token is set on the HTTP client and the main screen opens. Without one, it
 * shows a notice dialog whose callback routes by the same token check and then closes the splash.
 */
package com.app.chonglangbao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;

/**
 * 欢迎页面
 */
public class SplashActivity extends HeaderPanelActivity {
	private static final String TAG = "SplashActivity";
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Statistics settings are applied before super.onCreate; since true is passed, the debug
		// branch is the one taken.
		StatConfig.setDebugEnable(true);
		initMTAConfig(true);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ly_splash);
	}
	private void initMTAConfig(boolean isDebugMode) {
		Log.d(TAG, "isDebugMode:" + isDebugMode);

		if (isDebugMode){
			StatConfig.setDebugEnable(true);
			StatConfig.setMTAPreferencesFileName("test");
        	StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		}
		else{
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);//将应用的Crash信息上报到MTA网站
        	StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
        	//设置发送间隔(单位分钟) for PERIOD
        	StatConfig.setSendPeriodMinutes(1);
		}
	}
	/**
	 * 判断网络是否连接，已连接则进入下一页面，否则先弹出提示
	 */
	private void goto_chonglangbao() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		// The Wi-Fi entry is used directly, while the mobile entry is null-checked because devices
		// without a mobile radio return null for it.
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = mobile != null && mobile.isConnectedOrConnecting();
		if (wifi | internet) {
			gotoMainLogin();
		} else {
			MyCustomDialog dialog = new MyCustomDialog(SplashActivity.this, true, "提示", "亲，网络连接了么？", new MyCustomDialog.OnCustomDialogListener() {
				@Override
				public void back(boolean suc, String name) {
					String token = AppUtil.getPreferences(SplashActivity.this).getString("token", "");
					// 没有令牌时进入登录页，否则进入主页
					if (TextUtils.isEmpty(token)) {
						startActivity(new Intent(SplashActivity.this, MainLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} else {
						startActivity(new Intent(SplashActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					finish();
				}
			});
			dialog.show();
		}

	}

	public void gotoMainLogin(){
    	
		String token=AppUtil.getPreferences(this).getString("token", "");

		// An empty token, the default when none is stored, sends the user to login.
		if(token.equals("")||TextUtils.isEmpty(token))
		{

			startActivity(new Intent().setClass(this, MainLoginActivity.class));//跳转到登录页面
			finish();
		}
		else {
			Log.e("EEEEE" , "有令牌:"+token);
			// The stored token is set on the shared HTTP client instance before the main screen
			// opens.
			HttpClientUtil.getInstance(this).setToken(token);
			startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The network check runs 1000 ms after each resume, not only the first; onPause drops a
		// pending one.
		handler.postDelayed(new Runnable() {
			public void run() {

				goto_chonglangbao();
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		// Clearing all callbacks cancels a pending network check, so leaving within the second
		// does not trigger routing later.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

}
