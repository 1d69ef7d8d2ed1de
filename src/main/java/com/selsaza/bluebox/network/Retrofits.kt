/*
 * Builds one shared Retrofit instance when the companion object is first used, and createApi hands
 * out API interfaces from it. Every request goes through OkHttp with full body logging to
 * LogUtil.e and gets the App-Version and App-Platform headers. CustomGsonConverterFactory parses
 * responses, calls can be returned as RxJava types, and the base URL comes from
 * Constant.BASE_HOST.
 */
package com.selsaza.bluebox.network

import com.selsaza.bluebox.Constant
import com.selsaza.core.debug.LogUtil
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

class Retrofits {

    companion object {
        @Volatile
        private lateinit var retrofit : Retrofit

        init {
            OkHttpClient().newBuilder().let { builder ->
                HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { LogUtil.e(it) }).apply {
                    level = HttpLoggingInterceptor.Level.BODY
                }.let {
                    retrofit = Retrofit.Builder().apply {
                        // The logging interceptor is added before the header interceptor, so it
                        // logs each request as it was before those two headers were added.
                        client(builder.addInterceptor(it).addInterceptor { chain ->
                            chain.request().newBuilder().apply {
                                addHeader("App-Version", "1.2.0.0")
                                addHeader("App-Platform", "android")
                            }.let {
                                chain.proceed(it.build())
                            }
                        }.build())
                        addConverterFactory(CustomGsonConverterFactory.create())
                        addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        baseUrl(Constant.BASE_HOST)
                    }.build()
                }
            }
        }

        fun <T> createApi(clazz : Class<T>) : T{
            return retrofit.create(clazz)
        }

    }

}
