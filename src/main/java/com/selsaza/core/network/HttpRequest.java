package com.selsaza.core.network;

/**
 * One request as its loader started it, handed back untouched to every listener callback.
 */
public class HttpRequest {
    private static final Object[] EMPTY = new Object[0];

    private final boolean isRefresh;
    private final Object[] requestParam;
    private final Object[] extras;

    /**
     * @param isRefresh    true for the first page or a refresh, false for the next page or a one-shot
     *                     request
     * @param requestParam the parameters exactly as the caller passed them; null means none
     * @param extras       caller data carried through to the callbacks; null means none
     */
    public HttpRequest(boolean isRefresh, Object[] requestParam, Object[] extras) {
        this.isRefresh = isRefresh;
        this.requestParam = requestParam == null ? EMPTY : requestParam;
        this.extras = extras == null ? EMPTY : extras;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Never null: empty when the request had no parameters.
     */
    public Object[] getRequestParam() {
        return requestParam;
    }

    /**
     * Never null: empty when the request had no extras.
     */
    public Object[] getExtras() {
        return extras;
    }
}
