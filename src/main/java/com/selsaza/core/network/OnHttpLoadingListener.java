package com.selsaza.core.network;

/**
 * Receives the life cycle of the requests of one loader. The parameters carry no nullability
 * annotations on purpose, so implementations may declare them as they need.
 */
public interface OnHttpLoadingListener<API, RESULT> {

    void onLoadStart(API api, HttpRequest request);

    /**
     * The server answered with success; the result holds its data.
     */
    void onLoadComplete(API api, HttpRequest request, RESULT result);

    /**
     * @param result        the server's answer when it reported an error (its message explains it),
     *                      null when no answer could be read
     * @param isHttpError   true when no answer could be read (connection or transport failure),
     *                      false when the server answered with an error status
     * @param error_message the text to show for the failure, may be null
     */
    void onLoadError(API api, HttpRequest request, RESULT result, boolean isHttpError, String error_message);
}
