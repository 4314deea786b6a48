/*
 * Shows the box's signal quality, carrier name and connection state once, when the screen is
 * created, from values read through CLBManager.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;

/**
 * 信号强度
 */

public class SignalStrengthActivity extends HeaderPanelActivity {
	TextView tv_service_provider;
	TextView tv_connect_state;
	TextView tv_signal_strength;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_signal_strength);
		 initView();
		 initData();
	}

	private void initView() {
		tv_service_provider = (TextView) findViewById(R.id.tv_service_provider);
		tv_connect_state = (TextView) findViewById(R.id.tv_connect_state);
		tv_signal_strength = (TextView) findViewById(R.id.tv_signal_strength);
	}

	private void initData() {
		int signalStrength = CLBManager.instance(this).getSignalStrength();
		int newSignal = Math.abs(signalStrength);
		// The reading's magnitude is graded: below 68 is very good, 68 to 89 is good, and 90 or
		// more is poor; for example, -75 becomes 75 and is graded good.
		if (newSignal < 68) {
			tv_signal_strength.setText("非常好");
		} else if (newSignal < 90) {
			tv_signal_strength.setText("良");
		} else {
			tv_signal_strength.setText("较差");
		}
		if ("success".equals(CLBManager.instance(this).getServiceProvider())) {
			tv_service_provider.setText("中国联通");
		}
		tv_service_provider.setText("中国联通");
		tv_connect_state.setText(CLBManager.instance(this).isConnectBox() ? "已连接" : "未连接");
	}
}
