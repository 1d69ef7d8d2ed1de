package com.selsaza.bluebox.util

import com.selsaza.bluebox.network.LoadData

/**
 * Requests whose values are named pairs; the map they make is the request's requestParam[0].
 * Each has a plain form taking the LoadData first (JVM names ...Of, beside the extensions).
 */
fun <T> LoadData<T>.refreshDataForMap(vararg pairs: Pair<String, Any?>) = _refreshData(linkedMapOf(*pairs))

fun <T> LoadData<T>.loadDataForMap(vararg pairs: Pair<String, Any?>) = _loadData(linkedMapOf(*pairs))

fun <T> LoadData<T>.refreshDataForExtraMap(extras: Array<out Any?>, vararg pairs: Pair<String, Any?>) =
    _refreshDataWithExtra(extras, linkedMapOf(*pairs))

@JvmName("refreshDataForMapOf")
fun refreshDataForMap(loadData: LoadData<*>, vararg pairs: Pair<String, Any?>) = loadData.refreshDataForMap(*pairs)

@JvmName("loadDataForMapOf")
fun loadDataForMap(loadData: LoadData<*>, vararg pairs: Pair<String, Any?>) = loadData.loadDataForMap(*pairs)

@JvmName("refreshDataForExtraMapOf")
fun refreshDataForExtraMap(loadData: LoadData<*>, extras: Array<out Any?>, vararg pairs: Pair<String, Any?>) =
    loadData.refreshDataForExtraMap(extras, *pairs)
