/*
 * Lets the user replace the avatar. The current one is shown from UserSession and a gallery picker
 * is opened for a result. The chosen file is posted as the multipart field "thumb" through
 * GameService.updateUser. On success the returned thumb becomes the session avatar and is shown;
 * the request is bound to the activity until DESTROY. PICK_PICTURE ties the picker's result back
 * to onActivityResult.
 */
package com.talviren.ttzclib.module.usercenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.FileUtils
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.Balance
import com.talviren.ttzclib.image.GlideHelper
import com.talviren.ttzclib.module.gamek3.api.GameService
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_k3_update_thumb.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/** Changes the avatar: a picture from the gallery is sent with /Api/User/updateUser. */
class UpdateUserThumbActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_update_thumb)
        tvTitle.text = getString(R.string.k3_update_avatar)
        btnBack.setOnClickListener { finish() }
        GlideHelper.loadAvatar(this, UserSession.avatar, ivAvatar)
        btnPick.setOnClickListener { startActivityForResult(FileUtils.galleryIntent(), PICK_PICTURE) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code or a cancelled pick returns here without sending anything.
        if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK) return
        // If no path can be resolved from the result, the flow ends silently.
        val path = FileUtils.getResultPath(this, null, data) ?: return
        val file = File(path)
        val part = MultipartBody.Part.createFormData("thumb", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        // HttpObserver gets this activity and true, so it shows a progress dialog until the upload
        // ends; a code other than 200 goes to its onError and a toast.
        ApiClient.create(GameService::class.java).updateUser(part)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<Balance>(this, true) {
                override fun onSuccess(value: Balance) {
                    // Writing the session means MineFragment's showUser shows the new avatar the
                    // next time it runs.
                    UserSession.avatar = value.thumb
                    GlideHelper.loadAvatar(this@UpdateUserThumbActivity, value.thumb, ivAvatar)
                    ToastUtils.showShort("头像已更新")
                }
            })
    }

    companion object {
        private const val PICK_PICTURE = 2001

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UpdateUserThumbActivity::class.java))
        }
    }
}
