// Stand-in for the WeChat SDK (sign-in and pay): there is no WeChat app here. A sign-in request
// is refused (errCode -4, no code): the app's <package>.wxapi.WXEntryActivity is started, and
// handleIntent there hands the answer to the handler as a SendAuth.Resp; only a test's own
// setAuthCodeForTest call makes it grant a sign-in (errCode 0) with the code that the test gives.
// A pay request is answered unpaid (errCode -2, cancelled): <package>.wxapi.WXPayEntryActivity is
// started, and handleIntent hands it over as a PayResp; only setPayResultForTest changes that.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";
    private static volatile int payResult = -2;
    private static volatile String authCode;

    /** For tests only: the code later sign-in requests are granted with (null = refused). */
    public static void setAuthCodeForTest(String code) {
        authCode = code;
    }

    /** For tests only: the errCode later pay requests answer with (0 = paid). */
    public static void setPayResultForTest(int errCode) {
        payResult = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The app id and checkSignature are ignored; the SDK uses checkSignature to verify the
     * installed WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp");
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                if (req instanceof SendAuth.Req) {
                    String code = authCode;
                    intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                            .putExtra(EXTRA_ERR_CODE, code == null ? -4 : 0)
                            .putExtra(EXTRA_AUTH_CODE, code);
                } else if (req instanceof PayReq) {
                    // The order fields are not checked, while the SDK's sendReq returns false for
                    // a request whose own argument check fails.
                    intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                            .putExtra(EXTRA_ERR_CODE, payResult);
                } else {
                    Log.d(TAG, "no WeChat here: " + req.getClass().getSimpleName() + " not sent");
                    return false;
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                if (intent.hasExtra(EXTRA_AUTH_CODE)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -4);
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    handler.onResp(auth);
                    return true;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
