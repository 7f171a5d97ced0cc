package com.talviren.commonlib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.talviren.commonlib.base.App
import java.io.File

/** Image files for the web page's file chooser: the gallery and camera intents and the picked file's path. */
object FileUtils {
    fun getImageDir(): String = File(App.context.getExternalFilesDir(null) ?: App.context.filesDir, "images").absolutePath

    /**
     * A millisecond timestamp keeps each shot's name distinct; cameraIntent creates the folder.
     */
    fun createImagePath(): String = File(getImageDir(), "IMG_${System.currentTimeMillis()}.jpg").absolutePath

    fun galleryIntent(): Intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")

    /** A content:// Uri of the app's FileProvider (manifest, res/xml/file_paths.xml) that another app may read or write. */
    fun shareUri(context: Context, file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    fun cameraIntent(activity: Activity, file: File): Intent {
        // The camera app writes through the Uri and cannot create the folder itself.
        file.parentFile?.mkdirs()
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    /** The picked image's path: the gallery's answer in [data], else the camera's [cameraFile]. */
    fun getResultPath(context: Context, cameraFile: File?, data: Intent?): String? {
        // No result data means the camera wrote to cameraFile.
        val uri = data?.data ?: return cameraFile?.absolutePath
        if (uri.scheme == "file") return uri.path
        // Content Uris are resolved through the DATA column; null when no row comes back.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
