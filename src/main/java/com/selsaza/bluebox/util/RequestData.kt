package com.selsaza.bluebox.util

import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A LoadData property of an Activity, Fragment or Dialog whose successful replies go to onComplete;
 * it is made on first use, with its owner as the context. Errors are left to LoadData.
 */
class RequestData<T>(private val api: Api, private val onComplete: (IHttpResult<T>) -> Unit) : ReadOnlyProperty<Any, LoadData<T>> {

    private var loadData: LoadData<T>? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): LoadData<T> = loadData ?: LoadData<T>(api, thisRef).also {
        it._setOnLoadingListener(object : SimpleRequestListener<T>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) = onComplete(result)
        })
        loadData = it
    }
}
