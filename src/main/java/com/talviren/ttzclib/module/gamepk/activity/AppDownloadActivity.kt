/*
 * Shows the URL from the "url" extra as text and, when it is not empty, as a 220 dp square QR
 * code, with a download button that passes the URL to DownloadUtils. start builds the intent
 * carrying that extra.
 */
package com.talviren.ttzclib.module.gamepk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.DimenUtil
import com.talviren.commonlib.ext.DownloadUtils
import com.talviren.commonlib.utils.QrCodeUtils
import com.talviren.ttzclib.R
import kotlinx.android.synthetic.main.activity_k3_app_download.*

/** The app's download link (from the K3 home data) as a QR code, and a button to download it. */
class AppDownloadActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_app_download)
        // A missing extra becomes an empty string, which leaves the QR image unset and the
        // download button without a click listener.
        val url = intent.getStringExtra("url") ?: ""
        tvTitle.text = getString(R.string.k3_app_download)
        btnBack.setOnClickListener { finish() }
        tvUrl.text = url
        if (url.isNotEmpty()) {
            ivQrCode.setImageBitmap(QrCodeUtils.createQrCode(url, DimenUtil.dp(220), DimenUtil.dp(220)))
            btnDownload.setOnClickListener { DownloadUtils.download(this, url) }
        }
    }

    companion object {
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, AppDownloadActivity::class.java).putExtra("url", url))
        }
    }
}
