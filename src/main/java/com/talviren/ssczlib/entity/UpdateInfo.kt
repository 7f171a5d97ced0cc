package com.talviren.ssczlib.entity

/**
 * Two Int version codes and three strings, which fit UpdateDialog's three setters.
 */
class UpdateInfo(val versionCode: Int, val versionName: String, val mustVersionCode: Int, val apkDownload: String, val updateMsg: String)
