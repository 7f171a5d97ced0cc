/*
 * Fetches an app download configuration when created and shows one of two screens for it. When
 * is_direct is 0, a native panel shows a QR code of the download URL and, if show_links is 1, a
 * button that downloads the file into a cache directory with a progress dialog. A long press on
 * the QR code offers to save it as a PNG on external storage after asking for write permission.
 * Otherwise the URL opens in an embedded AgentWeb page. The lifecycle callbacks pass pause, resume
 * and destroy to that page, and destroy also frees the QR bitmap and cancels any download.
 */
package com.talviren.ssczlib.module.homepage.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.view.ViewGroup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.just.agentweb.AgentWeb
import com.liulishuo.okdownload.DownloadTask
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.logD
import com.talviren.commonlib.ext.click
import com.talviren.commonlib.ext.onLongClick
import com.talviren.commonlib.ext.show
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.QrCodeUtils
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.web.DownloadProgressListener
import com.talviren.commonlib.weight.dialog.NumberProgressDialog
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.AppApi
import com.talviren.ssczlib.entity.AppDownloadUrl
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_app_download.*
import java.io.File
import java.io.FileOutputStream

/**
 *  APP下载页面
 */
class AppDownloadActivity : BaseActivity() {

    /**
     * Created on first use; the same dialog is handed to the download's progress listener and
     * shown again on later button clicks.
     */
    private val mDialog by lazy {
        NumberProgressDialog(this, true, R.style.BaseDialogTheme)
    }
    /**
     * Null until the first click; after that it stays set, so each screen instance starts at most
     * one download.
     */
    private var mDownloadTask: DownloadTask? = null
    private var mQrBitmap: Bitmap? = null
    private var mAgentWeb: AgentWeb? = null


    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, AppDownloadActivity::class.java))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_app_download)
        requestDownloadUrl()
    }


    /**
     *  请求APP下载url
     */
    private fun requestDownloadUrl() {
        RetrofitClient.createService(AppApi::class.java)
                .getAppDownloadUrl()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<AppDownloadUrl>(this) {
                    override fun onData(value: AppDownloadUrl) {
                        // is_direct 0 picks the native panel; any other value loads the page.
                        if (value.appResult.is_direct == 0) {//原生下载
                            showNativeDownload(value.appResult)
                        } else {
                            showWebDownload(value.appResult.result)
                        }
                    }

                })
    }


    /**
     *  以原生APP显示下载
     * @param appResultBean: App下载地址结果数据
     */
    private fun showNativeDownload(appResultBean: AppDownloadUrl.AppResultBean) {
        llNativeDownload.show()
        val downloadUrl = appResultBean.result.url

        // Without show_links equal to 1 the button stays hidden and only the QR code is offered.
        if (appResultBean.show_links == 1) {
            actionDownload.show()
            actionDownload.click {
                // A second click does not enqueue again; it only reopens the progress dialog of
                // the running or finished task.
                if (null == mDownloadTask) {
                    logD(downloadUrl)
                    // Current milliseconds are put before the URL's last segment, so a URL ending
                    // in /app.apk gives a name like <millis>app.apk and each task writes a fresh
                    // file.
                    val fileName = "${System.currentTimeMillis()}${downloadUrl.extractFileName()}"
                    // Progress callbacks come at most every 30 ms, and an already completed file
                    // with the same name is not taken as done.
                    mDownloadTask = DownloadTask.Builder(downloadUrl, resolveCacheDir(this))
                            .setFilename(fileName)
                            .setMinIntervalMillisCallbackProcess(30)
                            .setPassIfAlreadyCompleted(false).build()
                    mDownloadTask!!.enqueue(DownloadProgressListener(this, mDialog))
                } else {
                    mDialog.show()
                }
            }
        }
        // The QR code encodes the same URL at 400 × 400 px; the bitmap is kept for saving and
        // recycled in onDestroy.
        mQrBitmap = QrCodeUtils.createQrCode(downloadUrl, 400, 400)
        ivAppQRCode.setImageBitmap(mQrBitmap)
        ivAppQRCode.onLongClick { _ ->
            val items = arrayOf("保存图片")
            AlertDialog.Builder(this)
                    .setItems(items, { _, _ ->
                        if (mQrBitmap == null) {
                            ToastUtils.showShort("二维码生成失败")
                            return@setItems
                        }
                        // Permission is requested on each save; a refusal only shows a toast.
                        RxPermissions(this)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe { granted ->
                                    if (granted) {
                                        saveQrCode(mQrBitmap!!)
                                    } else {
                                        ToastUtils.showShort("请去\"设置\"中开启本应用的相机和图片媒体访问权限")
                                    }
                                }
                    }).create().show()
            // Returning true consumes the long press.
            true
        }
    }

    /**
     * 打开网页进行下载
     */
    private fun showWebDownload(config: AppDownloadUrl.AppResultBean.ResultBean) {
        logD(config.url)
        webViewContainer.show()
        // The web page fills the container (-1 is MATCH_PARENT for both sizes) and loads the
        // configured URL at once.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webViewContainer, ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator(Color.parseColor("#ffde58"), 2)
                .createAgentWeb()
                .ready()
                .go(config.url)
    }

    private fun resolveCacheDir(context: Context): File {
        // The external cache is used when external storage is mounted or cannot be removed;
        // otherwise the app's internal cache is used.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir
        } else {
            context.cacheDir
        }
    }

    private fun String.extractFileName(): String {
        // Returns the last "/"-separated segment, e.g. "app.apk"; a string without "/" is kept whole.
        return substringAfterLast('/')
    }

    /**
     * 保存二维码
     */
    private fun saveQrCode(bitmap: Bitmap) {
        // The folder is created directly under the external storage root; mkdir makes only that
        // last level.
        val appDir = File(Environment.getExternalStorageDirectory().path + File.separator + "/QrCode/")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val file = File(Environment.getExternalStorageDirectory().path + File.separator + "/QrCode/QrCode.png")
        // Any earlier QrCode.png is deleted, so each save replaces the same file.
        if (file.exists())
            file.delete()
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            //保存图片
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)) {
                outputStream.flush()
                outputStream.close()
            }
            ToastUtils.showShort("保存成功: ${file.absolutePath}")
        } catch (e: Exception) {
            ToastUtils.showShort("保存失败")
            e.printStackTrace()
        } finally {
            outputStream?.close()
        }
    }


    override fun onPause() {
        // The page is paused before the activity's own pause and resumed before its own resume.
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        // The bitmap is freed here and is not drawn again after destroy.
        mQrBitmap?.recycle()
        mDownloadTask?.cancel()
        super.onDestroy()
    }
}
