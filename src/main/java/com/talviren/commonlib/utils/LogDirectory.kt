/*
 * Builds and returns the path of a "log" folder, creating the folder if it is absent. The folder
 * sits under app-specific external storage when that is mounted, and under the app cache directory
 * otherwise.
 */
package com.talviren.commonlib.utils

import android.content.Context
import android.os.Environment
import java.io.File

object LogDirectory {

    fun getLogDirectory(context: Context): String {
        val logDirectoryPath = getStorageRoot(context) + "log" + File.separator
        val logFile = File(logDirectoryPath)
        if (!logFile.exists()) {
            logFile.mkdir()
        }
        return logDirectoryPath
    }

    private fun getStorageRoot(context: Context): String {
        val storageRoot: String
        // getExternalFilesDir(null) can return null even when the state reads mounted, so both
        // checks must pass before its path is used.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && context.getExternalFilesDir(null) != null) {
            storageRoot = context.getExternalFilesDir(null).path + File.separator
        } else {
            storageRoot = context.cacheDir.path + File.separator
        }
        return storageRoot
    }

}
