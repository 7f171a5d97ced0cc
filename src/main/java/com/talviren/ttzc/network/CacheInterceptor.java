/*
 * Logs each HTTP response body, up to 1 MB, through Logger and returns the response unchanged.
 */
package com.talviren.ttzc.network;

import com.orhanobut.logger.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * 打印响应内容的拦截器
 */
public class CacheInterceptor implements Interceptor {
    /**
     * peekBody copies the body without consuming it, so Retrofit can still read and parse the
     * response.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // 获取返回值
        Response response = chain.proceed(chain.request().newBuilder().build());
        // 打印最多 1MB 的响应内容
        Logger.d(response.peekBody(1024 * 1024L).string());

        return response;
    }
}
