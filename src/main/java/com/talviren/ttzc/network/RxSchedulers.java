package com.talviren.ttzc.network;

import b.a.g_2;

public class RxSchedulers {

    public static <T> g_2<T, T> ioToMain() {
        return new g_2<T, T>() {
            @Override
            public b.a.f_2<T> a(b.a.e_2<T> upstream) {
                return upstream.a(1L)
                        .b(b.a.h.a_2.b())
                        .a(b.a.a.b.a_2.a());
            }
        };
    }
}
