package com.talviren.ttzc.network;

import b.a.h_2;

public class RxHelper {

    public static <T> void subscribe(b.a.e_2<T> observable, h_2<T> observer) {
        observable.a(RxSchedulers.<T>ioToMain()).b(observer);
    }
}
