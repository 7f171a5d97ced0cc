package com.talviren.commonlib.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {
    /** Dangerous permissions are asked at run time from Android 6 on. */
    fun needsRuntimePermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for those of [permissions] not granted yet; the answer comes to the activity's onRequestPermissionsResult. */
    fun requestPermissions(activity: Activity, requestCode: Int, permissions: List<String>) {
        // Only missing ones are asked for, so a granted permission is never asked again.
        val missing = permissions.filter { !hasPermission(activity, it) }
        // With all granted nothing is asked, and onRequestPermissionsResult does not come.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }
}
