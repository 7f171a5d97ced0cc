/*
 * Reports whether the active network is connected; with no active network the result is false. It
 * reads App.context, so BaseApplication.onCreate must already have run.
 */
package com.talviren.commonlib.utils

import android.content.Context
import android.net.ConnectivityManager
import com.talviren.commonlib.base.App

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = App.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
