package com.talviren.commonlib.utils

import android.content.Context
import com.talviren.commonlib.base.App
import java.io.File

/** Strings kept across runs, one file per key in the app's cache folder. */
object CacheUtils {
    fun get(context: Context?, key: String): String? {
        val file = file(context, key)
        // Null when the key was never stored.
        return if (file.exists()) file.readText() else null
    }

    fun put(context: Context?, key: String, value: String) {
        // Overwrites any earlier value; the key is used as the file name.
        file(context, key).writeText(value)
    }

    private fun file(context: Context?, key: String): File {
        // A null context falls back to the application's.
        val dir = File((context ?: App.context).cacheDir, "commonlib_cache")
        dir.mkdirs()
        return File(dir, key)
    }
}
