/*
 * Shows the customer-service web page in a WebView and answers the page's file-upload requests
 * with a gallery pick or a camera photo. initViews fetches the page URL through AppApi and sets up
 * the WebView with a FileChooserWebChromeClient, whose file-chooser calls arrive in
 * onShowFileChooser. That method stores the WebView's callback and opens a dialog. The chosen item
 * checks runtime permissions, then starts the gallery (request code 0) or the camera (request code
 * 1) for a result. onActivityResult turns the returned path into a file Uri for the pending
 * callback, and each failure, denial or cancel goes through cancelFileCallback, which answers the
 * page with null.
 */
package com.talviren.ssczlib.module.homepage.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.FileUtils
import com.talviren.commonlib.utils.PermissionUtils
import com.talviren.commonlib.web.FileChooserWebChromeClient
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.AppApi
import com.talviren.ssczlib.entity.CustomerServiceResp
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_customer_service.*
import java.io.File

/**
 * Description: 客服中心
 */
class CustomerServiceActivity : BaseActivity(), FileChooserWebChromeClient.OnFileChooseListener {
    /**
     * Single-Uri callback, read only on the pre-Lollipop path of onActivityResult.
     * cancelFileCallback answers it ahead of filePathCallbacks.
     */
    private var uploadMessage: ValueCallback<Uri>? = null // 表单的数据信息
    private var cameraFile: File? = null // 照相机拍照得到的图片
    /**
     * Callback stored by onShowFileChooser. It stays pending until onActivityResult passes a Uri
     * array or cancelFileCallback passes null.
     */
    private var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * An empty WebViewClient subclass. Setting any WebViewClient makes links load inside mKeFuWeb
     * instead of being handed to another app.
     */
    private val webClient = object : WebViewClient() {}

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomerServiceActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_customer_service)
        initViews()
    }

    private fun initViews() {
        RetrofitClient.createService(AppApi::class.java)
                .getCustomerService()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<CustomerServiceResp>(this) {
                    override fun onData(value: CustomerServiceResp) {
                        // kefu and kefu_url are both checked before the forced unwraps. If either
                        // is null, nothing is loaded and the WebView stays blank.
                        if (null != value.kefu && null != value.kefu!!.kefu_url)
                            mKeFuWeb.loadUrl(value.kefu!!.kefu_url)
                    }
                })

        val settings: WebSettings = mKeFuWeb.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.domStorageEnabled = true
        settings.builtInZoomControls = false
        // The client reports file-input requests back to this activity through
        // OnFileChooseListener.onShowFileChooser.
        mKeFuWeb.webChromeClient = object : FileChooserWebChromeClient(this) {}
        mKeFuWeb.webViewClient = webClient
        createCacheDir()
    }

    /**
     * Returning true tells the WebView this activity has taken over the request. The stored
     * callback must later receive either a result or null, so the page is not left with an
     * unanswered chooser.
     */
    override fun onShowFileChooser(webView: WebView?, valueCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        filePathCallbacks = valueCallback
        showChooserDialog()
        return true
    }

    /**
     * Makes sure the directory from FileUtils.getImageDir exists before the camera path writes a
     * photo under FileUtils.createImagePath.
     */
    private fun createCacheDir() {
        val imageDirPath = FileUtils.getImageDir()
        val imageDir = File(imageDirPath)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
    }

    /**
     * 取消图片选择动作
     */
    private fun cancelFileCallback() {
        // Only one callback is answered per call, with uploadMessage checked first. Each field is
        // set to null after its answer, so repeated calls do nothing.
        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        } else if (filePathCallbacks != null) {
            filePathCallbacks!!.onReceiveValue(null)
            filePathCallbacks = null
        }
    }

    /**
     * 显示选择照片动作
     */
    private fun showChooserDialog() {
        // Item index 0 is the gallery and index 1 is the camera. The cancel listener makes
        // back-press or an outside tap answer the callback with null.
        val builder = AlertDialog.Builder(this)
        val listener = CancelListener()
        builder.setOnCancelListener(listener)
        builder.setTitle("请选择操作")
        builder.setItems(arrayOf("相册", "拍照"), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                if (i == 0) {
                    // If a permission is missing, the pending callback is answered with null
                    // before the system prompt is shown. The user has to open the chooser again
                    // after granting.
                    if (PermissionUtils.needsRuntimePermission()
                            && !PermissionUtils.hasPermission(this@CustomerServiceActivity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        cancelFileCallback()
                        requestStoragePermissions()
                        return
                    }
                    try {
                        // Request code 0 marks a gallery result for onActivityResult. If no
                        // activity can handle the intent, the exception is caught and the callback
                        // is cancelled.
                        startActivityForResult(FileUtils.galleryIntent(), 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cancelFileCallback()
                    }

                } else {
                    // The camera path needs both WRITE_EXTERNAL_STORAGE and CAMERA. Each missing
                    // one cancels the callback and requests all three permissions.
                    if (PermissionUtils.needsRuntimePermission()) {
                        if (!PermissionUtils.hasPermission(this@CustomerServiceActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            cancelFileCallback()
                            requestStoragePermissions()
                            return
                        }
                        if (!PermissionUtils.hasPermission(this@CustomerServiceActivity, Manifest.permission.CAMERA)) {
                            cancelFileCallback()
                            requestStoragePermissions()
                            return
                        }
                    }
                    try {
                        // 调用默认相机
                        cameraFile = File(FileUtils.createImagePath())
                        // cameraFile is stored before the intent starts, so onActivityResult can
                        // pass it to FileUtils.getResultPath for request code 1.
                        startActivityForResult(FileUtils.cameraIntent(this@CustomerServiceActivity, cameraFile as File), 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showShort("请去\"设置\"中开启本应用的相机和图片媒体访问权限")
                        cancelFileCallback()
                    }

                }
            }
        })

        builder.show()
    }

    private inner class CancelListener : DialogInterface.OnCancelListener {

        override fun onCancel(dialogInterface: DialogInterface) {
            cancelFileCallback()
        }
    }

    /**
     * 获取读写权限
     */
    private fun requestStoragePermissions() {
        // The request is skipped when PermissionUtils reports that runtime permissions are not
        // needed.
        if (!PermissionUtils.needsRuntimePermission()) {
            return
        }
        val permissions: List<String> = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
        // This code must match the 101 branch in onRequestPermissionsResult.
        val REQUEST_CODE = 101
        PermissionUtils.requestPermissions(this, REQUEST_CODE, permissions)
    }

    /**
     * For code 101, the denied names are shown and any callback still pending is answered with
     * null, even when everything was granted. Other codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            101 -> {
                showDeniedPermissions(permissions, grantResults)
                cancelFileCallback()
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showDeniedPermissions(permissions: Array<String>, grantResults: IntArray) {
        if (!PermissionUtils.needsRuntimePermission()) {
            return
        }
        // Gathers the permissions whose grant entry is not PERMISSION_GRANTED. Example:
        // permissions [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA] with grants [0, -1,
        // -1] gives "android.permission.READ_EXTERNAL_STORAGE,android.permission.CAMERA".
        val deniedList = grantResults.indices
                .filter { grantResults[it] != PackageManager.PERMISSION_GRANTED }
                .joinToString(",", transform = { index -> permissions[index] })

        if (deniedList.isNotEmpty()) {
            ToastUtils.showShort("请允许使用\"$deniedList\"权限, 以正常使用APP的所有功能.")
        }
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick passes null to whichever callbacks are set, then returns
        // before the request code is read.
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
            }
            if (filePathCallbacks != null) {
                filePathCallbacks!!.onReceiveValue(null)
            }
            return
        }
        when (requestCode) {
            0, 1 -> {
                try {
                    // Before Lollipop the page uses the single-Uri uploadMessage. From Lollipop on
                    // it uses the array callback from onShowFileChooser. A missing callback
                    // returns silently.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (uploadMessage == null) {
                            return
                        }
                        val sourcePath = FileUtils.getResultPath(this, cameraFile, data)
                        // sourcePath is resolved from cameraFile or the returned data. An empty
                        // path or a missing file ends here with a message, and the page gets null.
                        if (TextUtils.isEmpty(sourcePath) || !File(sourcePath!!).exists()) {
                            ToastUtils.showShort("sourcePath empty or not exists.")
                            cancelFileCallback()
                            return
                        }
                        val uri = Uri.fromFile(File(sourcePath!!))
                        uploadMessage!!.onReceiveValue(uri)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (filePathCallbacks == null) {
                            return
                        }
                        val sourcePath = FileUtils.getResultPath(this, cameraFile, data)
                        if (TextUtils.isEmpty(sourcePath) || !File(sourcePath!!).exists()) {
                            ToastUtils.showShort("sourcePath empty or not exists.")
                            cancelFileCallback()
                            return
                        }
                        // The resolved path is wrapped as a one-element array, which is the form
                        // the Lollipop chooser callback expects.
                        val uri = Uri.fromFile(File(sourcePath!!))
                        val results = arrayOf(uri)
                        filePathCallbacks!!.onReceiveValue(results)
                    }
                } catch (e: Exception) {
                    // Any exception while resolving or delivering the path cancels the callback,
                    // so the page still gets a null answer.
                    e.printStackTrace()
                    cancelFileCallback()
                }

            }
        }
    }
}
