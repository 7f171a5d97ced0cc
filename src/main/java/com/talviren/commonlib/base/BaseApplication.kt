/*
 * Holds the AppConfig given through App.setConfig, and registers itself as App.instance in
 * onCreate so that App.context works.
 */
package com.talviren.commonlib.base

import android.app.Application

open class BaseApplication : Application() {
    private var config = AppConfig()

    fun getConfig(): AppConfig = config

    fun setConfig(config: AppConfig) {
        this.config = config
    }

    override fun onCreate() {
        super.onCreate()
        App.instance = this
    }
}
