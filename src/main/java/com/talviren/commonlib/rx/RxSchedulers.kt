package com.talviren.commonlib.rx

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    object IoMainScheduler {
        /** Subscribes on the io scheduler and delivers on the main thread. */
        @JvmStatic
        fun <T> transformer(): ObservableTransformer<T, T> = ObservableTransformer {
            // Apply with compose(); a later subscribeOn cannot move this source off the io
            // scheduler.
            it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
