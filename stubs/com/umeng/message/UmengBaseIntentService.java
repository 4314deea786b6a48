// Stand-in for the Umeng push SDK's base push service: each intent the service is started with
// is handed to onMessage as a delivered push message.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UmengBaseIntentService extends IntentService {
    private static final String TAG = "UmengBaseIntentService";

    public UmengBaseIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "message " + intent);
    }
}
