/*
 * Keeps a referrer string, a server URL and an installed flag in the private "common_lib"
 * preferences file under the short keys "re", "su" and "in". The server URL is also held in
 * App.model, and readers look there first.
 */
package com.talviren.commonlib.utils

import android.content.Context
import android.content.SharedPreferences
import com.talviren.commonlib.base.App

object SharedPrefs {

    private val sharedPrefs: SharedPreferences = App.context.getSharedPreferences("common_lib", Context.MODE_PRIVATE)

    fun setReferrer(referrer: String) {
        sharedPrefs.edit().putString("re", referrer).apply()
    }

    fun getReferrer(): String = sharedPrefs.getString("re", "")

    /**
     * The in-memory App.model value wins; the stored "su" value is used only when that value is
     * empty.
     */
    fun getServerUrl(): String = if (App.model.serverUrl.isNotEmpty()) App.model.serverUrl else getString("su", "")

    fun getStoredServerUrl() = getString("su", "")

    fun setServerUrl(serverUrl: String) {
        val formattedUrl = if (serverUrl.startsWith("http")) {
            serverUrl
        } else {
            "http://$serverUrl"
        }
        App.model.serverUrl = formattedUrl
        putString("su", formattedUrl)
    }

    fun isInstalled() = getBoolean("in", false)

    fun setInstalled(installed: Boolean) {
        sharedPrefs.edit().putBoolean("in", installed).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean) = sharedPrefs.getBoolean(key, defaultValue)

    fun putString(key: String, value: String) {
        sharedPrefs.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String = sharedPrefs.getString(key, defaultValue)

}
