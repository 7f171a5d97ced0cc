/*
 * Holds one Retrofit setup, built eagerly when the class loads, whose OkHttp client logs responses
 * through CacheInterceptor. Responses are parsed with Gson and returned as RxJava 2 types, and
 * getService creates an ApiService from it.
 */
package com.talviren.ttzc.network;

import com.talviren.ttzc.api.ApiService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static  Retrofit retrofit;
    /**
     * Eager creation runs the constructor once at class load, which fills the static retrofit
     * field.
     */
    private static RetrofitClient instance = new RetrofitClient();


    private RetrofitClient() {

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CacheInterceptor())
                .build();


        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10:30033/index.php/Api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

    }



    public static ApiService getService() {
        return instance.createService();
    }

    public ApiService createService() {
        // Each call builds a new ApiService proxy over the shared Retrofit instance.
        return retrofit.create(ApiService.class);
    }
}
