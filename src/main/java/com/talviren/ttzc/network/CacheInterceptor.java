package com.talviren.ttzc.network;

import d.ac;
import d.u;

import java.io.IOException;

/**
 * 打印响应内容的拦截器
 */
public class CacheInterceptor implements u {
    @Override
    public ac a(u.a_2 chain) throws IOException {
        // 获取返回值
        ac response = chain.a(chain.a().e().a());
        // 打印最多 1MB 的响应内容
        com.c.a.b_2.a(response.a(1024 * 1024L).e(), new Object[0]);

        return response;
    }
}
