/*
 * Builds the update prompt from c_dialog_update. The cancelable flag decides whether the back key
 * cancels it, whether the later button shows, and whether the update button also closes it.
 * Touches outside never close it.
 */
package com.talviren.commonlib.weight.update

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.talviren.commonlib.R
import com.talviren.commonlib.ext.DownloadUtils

/** Offers a new version: its name and notes, and a button that downloads it. Not [cancelable] = a forced update. */
class UpdateDialog(context: Context, cancelable: Boolean) : Dialog(context, R.style.BaseDialogTheme) {
    /**
     * Starts empty and is read only when the update button is tapped, so setDownloadUrl can be
     * called any time before that.
     */
    private var downloadUrl = ""

    init {
        setContentView(R.layout.c_dialog_update)
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        val later = findViewById<TextView>(R.id.cBtnUpdateLater)
        later.visibility = if (cancelable) TextView.VISIBLE else TextView.GONE
        later.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.cBtnUpdate).setOnClickListener {
            DownloadUtils.download(context, downloadUrl)
            // In forced mode the dialog stays open after DownloadUtils.download has been called.
            if (cancelable) dismiss()
        }
    }

    fun setDownloadUrl(url: String) {
        downloadUrl = url
    }

    fun setVersionName(versionName: String) {
        findViewById<TextView>(R.id.cTvUpdateVersion).text = context.getString(R.string.c_update_title, versionName)
    }

    fun setUpdateMsg(message: String) {
        findViewById<TextView>(R.id.cTvUpdateMessage).text = message
    }
}
