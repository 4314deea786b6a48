// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so pay() answers unpaid
// (resultStatus 6001, cancelled) in the result format the app parses. Only a test's own
// setResultStatusForTest call changes the status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";
    private static volatile String resultStatus = "6001";

    /** For tests only: the resultStatus later payments answer with ("9000" = paid). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * The activity is not kept here, whereas Alipay's PayTask uses it to open the payment screen.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = resultStatus;
        Log.d(TAG, "pay answered " + status);
        String memo = "9000".equals(status) ? "" : "no Alipay here";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
