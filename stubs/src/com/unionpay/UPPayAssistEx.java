// Stand-in for the UnionPay SDK (com.unionpay): only the members this app calls. Billing stand-in: it never pays.
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    /** What {@link #startPay} returns: the payment was not started. */
    public static final int PAY_NOT_STARTED = -1;

    /** Starts no payment and returns {@link #PAY_NOT_STARTED}. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Log.i("UPPayAssistEx", "payment not started for tn " + tn);
        return PAY_NOT_STARTED;
    }
}
