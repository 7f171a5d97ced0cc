package com.talviren.ttzclib.net

import com.talviren.commonlib.base.App
import com.talviren.commonlib.utils.SharedPrefs
import com.talviren.ssczlib.network.RetrofitClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client of the K3 backend. Its base URL is the server line chosen in
 * ChangeNetEnvActivity (SharedPrefs.getServerUrl()), else the app config's. It shares the lottery
 * module's HTTP client, so requests carry the same logged-in user's session.
 */
class ApiClient private constructor() {
    private var baseUrl = ""
    private var retrofit: Retrofit? = null

    /**
     * Synchronized so two threads cannot rebuild Retrofit at once or see baseUrl and retrofit out
     * of step.
     */
    @Synchronized
    fun <T> create(service: Class<T>): T {
        // The URL is read on every call, so a line picked in ChangeNetEnvActivity applies to the
        // next create. Retrofit needs a trailing "/": "host/api" becomes "host/api/".
        val url = SharedPrefs.getServerUrl().ifEmpty { App.instance.getConfig().baseUrl }.let { if (it.endsWith("/")) it else "$it/" }
        // Rebuilt only when the URL changes. Services created earlier keep the old URL.
        if (retrofit == null || url != baseUrl) {
            baseUrl = url
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(RetrofitClient.okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit!!.create(service)
    }

    companion object {
        /**
         * Single shared instance, so the cached Retrofit is reused across callers.
         */
        val instance = ApiClient()

        fun <T> create(service: Class<T>): T = instance.create(service)
    }
}
