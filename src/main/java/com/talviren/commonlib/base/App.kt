package com.talviren.commonlib.base

import android.content.Context

/**
 * The running application, its config and the values kept for the whole process.
 * [BaseApplication] registers itself here when it is created.
 */
object App {
    /**
     * Set in BaseApplication.onCreate; reading it or context before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instance: BaseApplication

    val context: Context get() = instance

    val model = Model()

    fun setConfig(config: AppConfig) {
        instance.setConfig(config)
    }

    class Model {
        var serverUrl: String = ""
        var domainUrl: String = ""
        var domainJson: String = ""
    }
}
