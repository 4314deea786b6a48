// Stand-in for the Umeng push SDK: lets the app run; registers with no push server, only logs.
// A push reaches the app when its push service (UmengBaseIntentService subclass) is started
// with the message intent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        Log.d(TAG, "enable");
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        Log.d(TAG, "push service " + serviceClass.getName());
    }
}
