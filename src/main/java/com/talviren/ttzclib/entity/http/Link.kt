package com.talviren.ttzclib.entity.http

/** One server line; ping 0 while pending, a negative ping marks an error. */
class Link {
    var name: String = ""
    var url: String = ""
    /**
     * Defaults to true, so every new line gets pinged unless this is cleared.
     */
    var isNeedPing: Boolean = true
    var ping: Int = 0
    var isOnError: Boolean = false
}
