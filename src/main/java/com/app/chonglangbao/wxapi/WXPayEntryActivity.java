/*
 * Receives WeChat's pay result, whatever it is, and passes only whether it succeeded to
 * RechargeResultActivity as the boolean payResult before closing. A reused instance handles new
 * intents the same way as the first one.
 */
package com.app.chonglangbao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.chonglangbao.activity.RechargeResultActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands the pay result to this screen, which shows it on RechargeResultActivity.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeping the newest intent lets getIntent match the answer being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is a successful payment.
        startActivity(new Intent(this, RechargeResultActivity.class)
                .putExtra("payResult", resp.errCode == 0));
        // Finishing removes this screen, so going back does not land on it.
        finish();
    }
}
