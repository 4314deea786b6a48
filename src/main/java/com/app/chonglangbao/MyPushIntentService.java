/*
 * Handles Umeng push messages by logging the body and broadcasting ACT_PUSH_MESSAGE_FROM_UMENG to
 * the app.
 */
package com.app.chonglangbao;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengBaseIntentService;

public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();
	public static final String ACT_PUSH_MESSAGE_FROM_UMENG = "ACT_PUSH_MESSAGE_FROM_UMENG";

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		Log.i("jesus", "=======message=========");
		try {
			String message = intent.getStringExtra("body");
			Log.i("jesus", "=======message=========" + message);
			// The broadcast carries no extras, so receivers learn only that a message arrived, not
			// its body.
			sendBroadcast(new Intent(ACT_PUSH_MESSAGE_FROM_UMENG));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}
}
