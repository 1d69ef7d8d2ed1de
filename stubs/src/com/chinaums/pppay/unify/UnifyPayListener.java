// Stand-in for the Chinaums unified pay SDK (com.chinaums.pppay.unify): only the members this app calls. Billing stand-in: it never pays and always answers unpaid.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    /** The outcome of a pay request; "0000" would mean paid. */
    void onResult(String resultCode, String resultInfo);
}
