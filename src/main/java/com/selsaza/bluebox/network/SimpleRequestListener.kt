/*
 * Implements every OnHttpLoadingListener callback as a no-op, so a subclass, often an anonymous
 * object, overrides only the callbacks it needs, such as onLoadComplete.
 */
package com.selsaza.bluebox.network

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>>{

    override fun onLoadStart(api: Api, request: HttpRequest) {
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isHttpError: Boolean, error: String?) {
    }

}
