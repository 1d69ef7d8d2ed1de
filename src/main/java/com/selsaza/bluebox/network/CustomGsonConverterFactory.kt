package com.selsaza.bluebox.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Reads the envelope first. On success a data that is not an object ([] or "" for replies without
 * a payload) becomes an empty entity, so getData() is never null; on an error data is not read.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        fun create() = CustomGsonConverterFactory(Gson())
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type !is ParameterizedType || type.rawType != JSONResult::class.java) return null
        val dataType = type.actualTypeArguments[0]
        return Converter<ResponseBody, JSONResult<Any>> { body ->
            val json = body.use { JsonParser().parse(it.charStream()).asJsonObject }
            val ret = json.get("ret")?.asInt ?: 0
            val msg = json.get("msg")?.takeUnless { it.isJsonNull }?.asString
            val data = json.get("data")?.takeIf { it.isJsonObject } ?: JsonObject()
            JSONResult(ret, msg, if (ret == 200) gson.fromJson<Any>(data, dataType) else null)
        }
    }
}
