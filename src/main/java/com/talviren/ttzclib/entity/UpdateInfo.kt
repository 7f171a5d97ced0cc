/*
 * A plain version record; each field starts at 0 or an empty string until it is filled.
 */
package com.talviren.ttzclib.entity

class UpdateInfo {
    var versionCode: Int = 0
    var versionName: String = ""
    var android_download: String = ""
    var is_must: Int = 0
}
