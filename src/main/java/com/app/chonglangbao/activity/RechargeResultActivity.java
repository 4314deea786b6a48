/*
 * Shows the recharge result screen and retitles its header to payment success only when the
 * launching intent's payResult extra is true, so extras must be present.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;

import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.HeaderPanel;

public class RechargeResultActivity extends HeaderPanelActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recharge_result);
		
		if(getIntent().getExtras().getBoolean("payResult"))
			initView();
	}
	private void initView() {
		((HeaderPanel)findViewById(R.id.headerPanel)).setTitle("支付成功");
	}
}
