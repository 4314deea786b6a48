/*
 * Receives the WeChat sign-in result. handleIntent passes the answer to onResp on this same
 * object. A granted sign-in sends its code through UserManager.getDSFInfo; on success the screen
 * records the login type, closes the screen held in CLBApp.mActivity and opens MainActivity.
 */
package com.app.chonglangbao.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.activity.CLBApp;
import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.utils.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

/**
 * WeChat hands the sign-in answer to this screen. With a code, the code is exchanged with the
 * server (UserManager.getDSFInfo) and the main screen opens; any other answer just closes it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // Storing the new intent keeps getIntent current, since a reused instance gets the answer
        // here rather than in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is a granted sign-in, which carries the code.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != 0) {
            finish();
            return;
        }
        UserManager.getUserManager(this).getDSFInfo(this, null, ((SendAuth.Resp) resp).code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Kept in a preference file of its own, apart from AppUtil's file; commit writes
                // it before MainActivity starts.
                getSharedPreferences("LastLoginType", Context.MODE_PRIVATE).edit().putString("LastLoginType", "WX").commit();
                // The login chooser that sent the request does not stay open under the main screen.
                if (CLBApp.mActivity != null) CLBApp.mActivity.finish();
                // loginType carries "WX" to MainActivity as well.
                startActivity(new Intent(WXEntryActivity.this, MainActivity.class).putExtra("loginType", "WX"));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The server's answer body is shown as the toast text.
                AppUtil.showTst(WXEntryActivity.this, new String(responseBody));
                finish();
            }
        });
    }
}
