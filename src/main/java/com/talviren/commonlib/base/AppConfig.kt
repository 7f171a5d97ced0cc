package com.talviren.commonlib.base

/** What the app hands the libraries at start: its name, keys, the backend's base URL and switches. */
class AppConfig {
    @JvmField var appName: String = ""
    @JvmField var appKey: String = ""
    @JvmField var baseUrl: String = ""
    @JvmField var appId: String = ""
    @JvmField var appSecret: String = ""
    @JvmField var channel: String = ""
    @JvmField var updateEnabled: Boolean = true
}
