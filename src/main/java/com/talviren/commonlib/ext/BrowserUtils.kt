/*
 * Opens a URL with an ACTION_VIEW intent; the NEW_TASK flag lets a non-activity context start it.
 */
package com.talviren.commonlib.ext

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserUtils {
    /** Opens [url] in the user's browser. */
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
