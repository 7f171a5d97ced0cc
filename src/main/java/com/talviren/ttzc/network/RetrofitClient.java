package com.talviren.ttzc.network;

import com.talviren.ttzc.api.ApiService;

import d.x;

import f.a.a.h;
import f.n;

public class RetrofitClient {
    private static  n retrofit;
    private static RetrofitClient instance = new RetrofitClient();


    private RetrofitClient() {

        x client = new x.a_2()
                .a(new CacheInterceptor())
                .a();


        retrofit = new n.a_2()
                .a("http://203.0.113.10:30033/index.php/Api/")
                .a(f.b.a.a_2.a())
                .a(h.a())
                .a(client)
                .a();

    }



    public static ApiService getService() {
        return instance.createService();
    }

    public ApiService createService() {
        return retrofit.a(ApiService.class);
    }
}
