package com.talviren.commonlib.ext

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

object DownloadUtils {
    /** Downloads [url] to the public Download folder through the system download manager, with its notification. */
    fun download(context: Context, url: String) {
        // The URL's last path segment names the file; a URL with no path falls back to
        // download.apk.
        val name = Uri.parse(url).lastPathSegment ?: "download.apk"
        val request = DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
