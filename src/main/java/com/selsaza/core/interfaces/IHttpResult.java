package com.selsaza.core.interfaces;

/**
 * The server's answer to one request.
 */
public interface IHttpResult<T> {

    /**
     * The payload; not null when the request completed with success.
     */
    T getData();

    /**
     * The server's message, may be null or empty.
     */
    String getMessage();
}
