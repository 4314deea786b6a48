/*
 * Single callback for a JSON request, giving a success flag, the parsed response object and any
 * error.
 */
package com.app.chonglangbao.inter;

import org.json.JSONObject;

public interface JsonCallBack {
    void onJSONResponse(boolean isSuccess, JSONObject response, Throwable e);
}
