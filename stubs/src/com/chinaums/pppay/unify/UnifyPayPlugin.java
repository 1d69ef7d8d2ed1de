// Stand-in for the Chinaums unified pay SDK (com.chinaums.pppay.unify): only the members this app calls. Billing stand-in: it never pays and always answers unpaid.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    /** The code the stand-in answers with: the payment was not made. */
    public static final String RESULT_UNPAID = "1000";
    public static final String RESULT_UNPAID_INFO = "未支付：支付替身不进行支付";

    private static UnifyPayPlugin instance;
    private UnifyPayListener listener;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) instance = new UnifyPayPlugin();
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    /** Pays nothing and answers the listener at once with {@link #RESULT_UNPAID}. */
    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "pay request not sent, channel " + request.payChannel);
        if (listener != null) listener.onResult(RESULT_UNPAID, RESULT_UNPAID_INFO);
    }
}
