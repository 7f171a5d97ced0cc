/*
 * A log folder path shared by the process, empty until set.
 */
package com.talviren.commonlib.base

class LogConfig {
    companion object {
        var logDir: String = ""
    }
}
