/*
 * Pays an order through WeChat in two steps. pay posts the order id to the server, whose JSON
 * answer carries every field of the WeChat pay request. Those fields are copied into a PayReq and
 * sent through an API registered under the app id the server returned. The activity is kept as the
 * callback's context.
 */
package com.app.chonglangbao.wxapi;

import android.app.Activity;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.com.alipay.sdk.pay.demo.OrderInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * WeChat pay: the server prepares the order's pay request, which is then handed to WeChat. The
 * result comes back to WXPayEntryActivity.
 */
public class WXPay {
    private Activity activity;

    private WXPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Instances come only from create, and each holds one activity.
     */
    public static WXPay create(Activity activity) {
        return new WXPay(activity);
    }

    public void pay(OrderInfo orderInfo) {
        HttpClientUtil client = HttpClientUtil.getInstance(activity);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // mOrderId may join several order ids with ",", and they go as one value.
        map.put("order_id", orderInfo.mOrderId);
        client.post(HttpRequestManager.getWCURL("/v1/pay/weixin/create"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                if (isSuccess) {
                    // optString gives "" for a missing key, so an incomplete answer still builds a
                    // request.
                    String appId = response.optString("appid");
                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = response.optString("partnerid");
                    req.prepayId = response.optString("prepayid");
                    req.packageValue = response.optString("package");
                    req.nonceStr = response.optString("noncestr");
                    req.timeStamp = response.optString("timestamp");
                    req.sign = response.optString("sign");
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
                    api.registerApp(appId);
                    api.sendReq(req);
                } else {
                    // Every failed answer ends in the same toast; the error itself is not shown.
                    AppUtil.showTst(activity, "支付信息错误");
                }
            }
        });
    }
}
