package com.talviren.ssczlib.network

import com.talviren.commonlib.base.App
import com.talviren.ssczlib.session.UserSession
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit client of the lottery module, on the app's configured base URL.
 */
object RetrofitClient {

    /** The HTTP client carrying the session; ttzclib's client builds on it too. */
    val okHttpClient: OkHttpClient by lazy {
        // A host that does not answer fails after 15 s; a reply that stalls fails after 20 s.
        OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(SessionInterceptor)
                .build()
    }

    /**
     * Lazy, so the base URL is read when the first service is created; the app config must be
     * ready by then.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(App.instance.getConfig().baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    /**
     * While logged in, every request carries the session id `sid`: as a form field of a POST form
     * (or of an empty POST), as a query parameter otherwise.
     */
    private object SessionInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Without a session, requests go out untouched.
            if (!UserSession.isLoggedIn) return chain.proceed(request)
            val body = request.body()
            // A POST becomes a form only with no body, a form body or a zero-length body. Any
            // other POST body, JSON for instance, keeps its body and gets sid in the query.
            if (request.method() == "POST" && (body == null || body is FormBody || body.contentLength() == 0L)) {
                val form = FormBody.Builder()
                if (body is FormBody) {
                    // The fields are copied already encoded so they are not encoded twice. add()
                    // below encodes sid itself.
                    for (i in 0 until body.size()) form.addEncoded(body.encodedName(i), body.encodedValue(i))
                }
                form.add("sid", UserSession.sid)
                // post() replaces the body. An empty POST therefore goes out as a form with only
                // the sid field.
                return chain.proceed(request.newBuilder().post(form.build()).build())
            }
            val url = request.url().newBuilder().addQueryParameter("sid", UserSession.sid).build()
            return chain.proceed(request.newBuilder().url(url).build())
        }
    }
}
