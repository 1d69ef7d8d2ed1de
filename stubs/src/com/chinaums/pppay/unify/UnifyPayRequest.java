// Stand-in for the Chinaums unified pay SDK (com.chinaums.pppay.unify): only the members this app calls. Billing stand-in: it never pays and always answers unpaid.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    /** "01" WeChat, "02" Alipay. */
    public String payChannel;
    /** The order's pay parameters from the store server. */
    public String payData;
}
