/*
 * Shows a QR code built from a URL and lets the user save it as a PNG under external storage with
 * a long press. initViews takes the QR bean from the "SSZ_CACHE" cache when present; otherwise it
 * fetches the bean and caches it as JSON, so later opens skip the request. showQrCode renders the
 * bitmap into qrBitmap and attaches the long-press menu. That menu asks for write-storage
 * permission before saveBitmap writes the file.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment

import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.ext.onLongClick
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.CacheUtils
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.QrCodeUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryRecordApi
import com.talviren.ssczlib.entity.SszcQrCodeResp
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_save_sscz_qrcode.*

import java.io.File
import java.io.FileOutputStream

class SaveSsczQrCodeActivity : BaseActivity() {

    /**
     * Shared by showQrCode, the save menu and onDestroy; it is null until a code has been
     * rendered.
     */
    private var qrBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_save_sscz_qrcode)
        initViews()
    }

    private fun initViews() {
        val json = CacheUtils.get(this, "SSZ_CACHE")
        // use the cached QR code data when present, otherwise fetch it
        if (MoneyFormatter.isNotEmpty(json)) {
            // The cached JSON holds a single QrcodeResultBean, in the same form that is written on
            // a successful fetch.
            val data = Gson().fromJson<SszcQrCodeResp.QrcodeResultBean>(json, SszcQrCodeResp.QrcodeResultBean::class.java)
            showQrCode(data)
        } else {
            RetrofitClient.createService(LotteryRecordApi::class.java).getQrCode()
                    .compose(RxSchedulers.IoMainScheduler.transformer())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : HttpResultObserver<SszcQrCodeResp>() {
                        override fun onData(value: SszcQrCodeResp) {
                            // Only the first entry is used. A null or empty list shows nothing and
                            // caches nothing.
                            if (value.qrcodeResult != null && value.qrcodeResult.isNotEmpty()) {
                                val bean = value.qrcodeResult[0]
                                CacheUtils.put(this@SaveSsczQrCodeActivity, "SSZ_CACHE", Gson().toJson(bean))
                                showQrCode(bean)
                            }
                        }
                    })
        }
    }

    fun showQrCode(bean: SszcQrCodeResp.QrcodeResultBean) {
        // Renders the code at 400 by 400 pixels.
        qrBitmap = QrCodeUtils.createQrCode(bean.qrcode_url, 400, 400)
        ivQrCode.setImageBitmap(qrBitmap)

        // The bean captured here supplies the file name used when saving.
        ivQrCode.onLongClick {
            val items = arrayOf<String>("保存图片")
            AlertDialog.Builder(this)
                    .setItems(items, { _, _ ->
                        if (qrBitmap == null) {
                            ToastUtils.showShort("二维码生成失败")
                            return@setItems
                        }

                        // Permission is requested each time save is chosen. If granted, the file
                        // is saved; if refused, a toast asks the user to enable it in settings.
                        RxPermissions(this@SaveSsczQrCodeActivity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe {
                                    if (it) {
                                        saveBitmap(qrBitmap!!, bean.name)
                                    } else {
                                        ToastUtils.showShort("请去\"设置\"中开启本应用的相机和图片媒体访问权限")
                                    }
                                }
                    })
                    .create()
                    .show()
            true
        }

    }

    private fun saveBitmap(bitmap: Bitmap, name: String) {
        val path = Environment.getExternalStorageDirectory().path + File.separator
        // Files go into a QrCode folder under the external storage root.
        val dir = File(path + "/QrCode/")
        if (!dir.exists()) {
            dir.mkdir()
        }

        val file = File(path + "/QrCode/" + name + ".png")
        // The name comes from the server bean. A name with path parts resolves outside QrCode and
        // is refused; for example "../x" has the storage root as its parent, which differs from
        // dir.
        if (file.canonicalFile.parentFile != dir.canonicalFile) {
            ToastUtils.showShort("保存失败")
            return
        }
        // Deleting the old file first lets a save with the same name replace it.
        if (file.exists()) {
            file.delete()
        }

        var out: FileOutputStream? = null
        try {
            // Opened inside the try, so a folder that could not be made shows "保存失败".
            out = FileOutputStream(file)
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush()
                out.close()
                ToastUtils.showShort("保存成功: " + file.absolutePath)
            } else {
                ToastUtils.showShort("保存失败")
            }
        } catch (e: Exception) {
            ToastUtils.showShort("保存失败")
            e.printStackTrace()
        } finally {
            // Closes the stream even when compress or the write throws.
            out?.close()
        }
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SaveSsczQrCodeActivity::class.java))
        }
    }

    override fun onDestroy() {
        // Drops the bitmap reference before the activity is torn down.
        qrBitmap = null
        super.onDestroy()
    }
}
