/*
 * Builds the loading and error views for the base helper from one inflated layout. The reload
 * control calls back into loadData, and the error view shows the failure message whenever one is
 * given.
 */
package com.selsaza.bluebox.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.entity.BaseEntity
import com.selsaza.core.helper._BaseLoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

abstract class LoadingHelper<T : BaseEntity>(resView: View, loadData: LoadData<T>) : _BaseLoadingHelper<Api, T>(resView) {
    init {
        val loadingView = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper, null, false)
        _setLoadingView(loadingView.findViewById<View>(R.id.layout_loading))
        val errorView = loadingView.findViewById<View>(R.id.layout_error)
        errorView.findViewById<View>(R.id.tv_reload).setOnClickListener { loadData._reLoadData() }
        _setErrorView(errorView)
    }

    /**
     * A null or empty message leaves the layout's default text. When a message is present,
     * errorView must be non-null.
     */
    override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<T>?, isHttpError: Boolean, error_message: String?) {
        if (!TextUtils.isEmpty(error_message)) {
            val view = errorView!!.findViewById<View>(R.id.tv_error) as TextView
            view.text = error_message
        }
    }
}
