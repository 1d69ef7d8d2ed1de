/*
 * Property delegates for by declarations: each get reads and each set writes the shared "attrs"
 * file with no cached value, so properties of the same name in different classes share one entry;
 * apply returns before the write reaches disk.
 */
package com.selsaza.bluebox.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.selsaza.bluebox._app
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Properties kept in the app's SharedPreferences under their own names, so they survive restarts.
 */
private val Any.preferences: SharedPreferences
    get() = _app.getSharedPreferences("attrs", Context.MODE_PRIVATE)

/**
 * default comes back only while the key has never been written.
 */
class BooleanAttr(private val default: Boolean = false) : ReadWriteProperty<Any?, Boolean> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = preferences.getBoolean(property.name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        preferences.edit().putBoolean(property.name, value).apply()
    }
}

class StringAttr : ReadWriteProperty<Any?, String?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String? = preferences.getString(property.name, null)

    /**
     * SharedPreferences treats putting null as removing the key, so the getter then yields null.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        preferences.edit().putString(property.name, value).apply()
    }
}

/** Keeps the object as its Gson JSON. */
class ObjectAttr<T>(private val clazz: Class<T>) : ReadWriteProperty<Any?, T?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? =
        preferences.getString(property.name, null)?.let { Gson().fromJson(it, clazz) }

    /**
     * A null value likewise removes the key; each call builds a fresh Gson.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        preferences.edit().putString(property.name, value?.let { Gson().toJson(it) }).apply()
    }
}
