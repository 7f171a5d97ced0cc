package com.talviren.commonlib.utils

import android.util.Base64
import com.google.gson.Gson
import java.io.IOException

object Base64JsonParser {

    // Drops '=' and every odd-indexed char, decodes the rest, then strips a 2-char prefix and 4-char suffix
    @Throws(IOException::class)
    fun <T> parse(data: String, tClass: Class<T>): T {
        val parsedData = data.replace("=", "").filterIndexed { index, c -> index and 1 == 0 }.trim()
        val decodedJsonString = Base64.decode(parsedData, Base64.DEFAULT)
        val content = String(decodedJsonString)
        // The decoded text must be at least 6 chars long, or substring throws.
        val replace = content.substring(2, content.length - 4)
        return Gson().fromJson(replace, tClass)
    }

}
