/*
 * Subscribes an observer to an observable after applying the shared thread and retry policy from
 * RxSchedulers.
 */
package com.talviren.ttzc.network;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class RxHelper {

    public static <T> void subscribe(Observable<T> observable, Observer<T> observer) {
        observable.compose(RxSchedulers.<T>ioToMain()).subscribe(observer);
    }
}
