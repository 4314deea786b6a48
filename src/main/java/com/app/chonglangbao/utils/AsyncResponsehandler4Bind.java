/*
 * Works like AsyncResponsehandler: success bodies are decoded through RC4.decrypt, or read as
 * UTF-8 text when needDecode is false, and passed on with isSuccess true. Unreadable bodies and
 * failures go to onFailure, where a timeout gives a toast and a null response and any other error
 * body is decoded and passed on with isSuccess false. The difference is that code 31101 is only
 * logged here, and the login state and cookies are left as they are. HttpClientUtil.postBindIccid
 * uses this handler.
 */
package com.app.chonglangbao.utils;

import android.content.Context;
import android.util.Log;

import com.app.chonglangbao.inter.JsonCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AsyncResponsehandler4Bind extends AsyncHttpResponseHandler {

    private JsonCallBack callback;
    private Context context;
    /**
     * Set to true by the two-argument constructor.
     */
    private boolean needDecode;
    public AsyncResponsehandler4Bind(JsonCallBack callback, Context context) {
        this.callback = callback;
        this.context = context;
        this.needDecode = true;
    }

    public AsyncResponsehandler4Bind(JsonCallBack callback, boolean needDecode, Context context) {
        this.callback = callback;
        this.context = context;
        this.needDecode = needDecode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        JSONObject jsonObj = null;
        try {
            if (needDecode) {
                RC4 rc4 = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
                // The String constructor without a charset uses the platform default charset.
                String json = new String(rc4.decrypt(binaryData));
                jsonObj = new JSONObject(json);
            } else {
//				直接由字节转字符串				
                String jsonString = new String(binaryData, "UTF-8");
                jsonObj = new JSONObject(jsonString);
            }
            if (jsonObj != null)
                callback.onJSONResponse(true, jsonObj, null);
        } catch (Exception e) {
            e.printStackTrace();
            // a body that cannot be read reaches the caller as a failure with no response
            if (jsonObj == null)
                onFailure(statusCode, headers, null, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        JSONObject jsonObj = null;
        try {
            RC4 rc4 = null;
            // Timeouts are handled before any decoding and give a null response.
            if (error instanceof TimeoutException || error instanceof ConnectTimeoutException) {
                AppUtil.showTstShortTime(context, "网络连接超时，请确认网络后重试...");
                callback.onJSONResponse(false, null, error);
                return;
            } else {
                rc4 = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
            }
            try {
                // Error bodies always go through RC4.decrypt, whatever needDecode is set to.
                String json = new String(rc4.decrypt(binaryData));
                jsonObj = new JSONObject(json);
            } catch (Exception e) {
                // no body (no network) or one that is not JSON: the caller gets no response, as on a timeout
                callback.onJSONResponse(false, null, error);
                return;
            }
            //31101 是登录失效
            if (jsonObj.optInt("code") == 31101) {
                Log.e("EEEE", "绑定盒子失败");
            }
            if (jsonObj != null)
                callback.onJSONResponse(false, jsonObj, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Log.i("ninedau", "onFinish");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("ninedau", "onStart");
    }

    @Override
    public void onUserException(Throwable error) {
        super.onUserException(error);
        Log.i("ninedau", "onUserException");
    }
}
