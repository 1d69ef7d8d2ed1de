package com.selsaza.bluebox.network

import com.selsaza.core.interfaces.IHttpResult

/**
 * The server's reply envelope: {"ret":200,"msg":"","data":{...}}; any ret other than 200 is an
 * error whose msg is shown.
 */
class JSONResult<T>(val ret: Int, val msg: String?, private val value: T?) : IHttpResult<T> {

    fun isSuccess(): Boolean = ret == 200

    override fun getData(): T = value!!

    override fun getMessage(): String? = msg
}
