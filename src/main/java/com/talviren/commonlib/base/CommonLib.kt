package com.talviren.commonlib.base

import android.content.Context

/** Entry point of the library for code outside it: the application context and the shared model. */
object CommonLib {
    /**
     * Throws if called before BaseApplication.onCreate has run.
     */
    fun getContext(): Context = App.context

    val MODEL: App.Model get() = App.model
}
