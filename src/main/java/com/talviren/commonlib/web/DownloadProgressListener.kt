/*
 * Drives the dialog from an okdownload task. taskStart resets the dialog to 0 and shows it,
 * progress turns byte offsets into a percentage, and taskEnd either stays silent, shows a failure
 * toast, or sets 100 and adds a button that opens the finished package for install. The retry and
 * connected callbacks do nothing.
 */
package com.talviren.commonlib.web

import android.app.Activity
import android.content.Intent
import android.view.View
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.talviren.commonlib.utils.FileUtils
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.dialog.NumberProgressDialog
import java.lang.Exception

/** Shows an okdownload task's progress in [dialog]; when the file is complete the dialog's button opens it. */
class DownloadProgressListener(private val activity: Activity, private val dialog: NumberProgressDialog) : DownloadListener1() {

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        dialog.updateProgress(0)
        // The dialog is reset in every case, but it is not shown once the activity is finishing.
        if (!activity.isFinishing) dialog.show()
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {}

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {}

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        // This is skipped while the total length is unknown (0 or less); for example, 512 of 2048
        // bytes gives 25.
        if (totalLength > 0) dialog.updateProgress((currentOffset * 100 / totalLength).toInt())
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
        val file = task.file
        // A task cancelled as its screen closes ends without a message.
        if (cause == EndCause.CANCELED) return
        // Any other end cause, or a completed task with no file, gets a short toast and leaves the
        // dialog as it is.
        if (cause != EndCause.COMPLETED || file == null) {
            ToastUtils.showShort("下载失败")
            return
        }
        dialog.updateProgress(100)
        // The button builds a content Uri through the app's FileProvider, so the file must lie
        // under a path the provider shares. The read grant lets the installer open that Uri.
        dialog.setAction("安装", View.OnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileUtils.shareUri(activity, file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
        })
    }
}
