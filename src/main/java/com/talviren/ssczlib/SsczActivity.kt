/*
 * Main screen that switches tabbed fragments from a radio group. Checking a button shows the
 * fragment for that position. The customer-service position, and the last position when logged
 * out, instead open another screen and reselect the first tab. Fragments are created on first use,
 * kept under their position as tag and hidden rather than removed. Creation also fetches unread
 * messages for a logged-in user and, if the config allows, checks for an update.
 */
package com.talviren.ssczlib

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.RadioButton
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.App
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.ext.DownloadUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.Base64JsonParser
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.update.UpdateDialog
import com.talviren.ssczlib.api.AppApi
import com.talviren.ssczlib.entity.UpdateInfo
import com.talviren.ssczlib.entity.UpdateInfoEncryp
import com.talviren.ssczlib.module.game.banner.MessageDialog
import com.talviren.ssczlib.module.game.fragment.GameHomeFragment
import com.talviren.ssczlib.module.game.fragment.GameRecordFragment
import com.talviren.ssczlib.module.game.fragment.UserCenterFragment
import com.talviren.ssczlib.module.homepage.activity.CustomerServiceActivity
import com.talviren.ssczlib.module.homepage.fragment.LotteryHistoryFragment
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.session.UserSession
import com.talviren.ssczlib.network.RetrofitClient
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.s_activity_sscz.*

/**
 * 主界面
 */
class SsczActivity : BaseActivity() {
    private var currentFragment: Fragment? = null
    private var lastExitClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_sscz)
        // Ignores which button changed: every child is re-examined and recoloured, and the checked
        // one decides the action.
        radioGroup.setOnCheckedChangeListener { _, _ ->
            for (i in 0 until radioGroup.childCount) {
                val radioButton = radioGroup.getChildAt(i) as RadioButton
                if (radioButton.isChecked) {
                    if(i == radioGroup.childCount-1){
                        if (UserSession.isLoggedIn) {
                            showFragment(i)
                        } else {
                            LoginActivity.startActivity(this)
                            // postDelayed runs the re-check after this listener call has returned
                            // instead of re-entering it.
                            radioGroup.postDelayed({ checkRadioButton(0) }, 100)
                        }
                    } else if(i == 2){
                        CustomerServiceActivity.start(this)
                        radioGroup.postDelayed({ checkRadioButton(0) }, 100)
                    }else{
                        showFragment(i)
                    }
                    radioButton.setTextColor(DisplayUtils.getColor(this, R.color.t_colorPrimary))
                } else {
                    radioButton.setTextColor(DisplayUtils.getColor(this, R.color.textPrimary))
                }
            }
        }

        // If the first button is not already checked, this fires the listener, which shows
        // fragment 0.
        checkRadioButton(0)
        if (UserSession.isLoggedIn) {
            MessageDialog(this).fetchUnreadMessages()
        }

        if (App.instance.getConfig().updateEnabled) {
            checkUpdate()
        }
    }

    fun checkRadioButton(index: Int) {
        (radioGroup.getChildAt(index) as RadioButton).isChecked = true
    }

    private fun showFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Tags are positions, so a fragment already held by the manager is reused instead of
        // created again.
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(position.toString())
        if (fragment == null) {
            fragment = when (position) {
                0 -> GameHomeFragment()
                1 -> LotteryHistoryFragment()
                2 -> GameRecordFragment()
                else -> UserCenterFragment()
            }
            transaction.add(R.id.frameLayout, fragment, position.toString())
        }
        currentFragment?.let {
            transaction.hide(it)
        }
        transaction.show(fragment)
        currentFragment = fragment
        // Unlike commit, this does not throw once state is saved; the change may then be lost on
        // restore.
        transaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        // Example: a press at 0 ms shows the hint, one at 1200 ms exits, one at 2000 ms would show
        // the hint again.
        if (now - lastExitClickTime > 1500) {
            ToastUtils.showShort("再按一次退出！")
            lastExitClickTime = now
        } else {
            super.onBackPressed()
            System.exit(0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1000 with a logged-in user refetches unread messages.
        if (requestCode == 1000 && UserSession.isLoggedIn) {
            MessageDialog(this).fetchUnreadMessages()
        }
    }

    private fun checkUpdate() {
        // bindUntilEvent ends the stream at DESTROY, so the callback never runs on a destroyed
        // activity.
        RetrofitClient.createService(AppApi::class.java).downloadUpdateInfo(App.instance.getConfig().baseUrl + "W0dFR9XpPb6LLSaq")
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({ encryp ->
                    if (encryp.code == 1111) {
                        // Only a reply with code 1111 is handled; its data is decoded by
                        // Base64JsonParser into UpdateInfo.
                        val updateInfo = Base64JsonParser.parse(encryp.data, UpdateInfo::class.java)
                        val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                        // Example: installed 5 and server 7 offer the update; an empty download
                        // URL skips it. The download starts before the dialog shows.
                        if (updateInfo.versionCode > versionCode && updateInfo.apkDownload.isNotEmpty()) {
                            DownloadUtils.download(this, updateInfo.apkDownload)
                            // The flag is true when the installed version already meets
                            // mustVersionCode: installed 5 with mustVersionCode 6 gives false.
                            val updateDialog = UpdateDialog(this, updateInfo.mustVersionCode <= versionCode)
                            updateDialog.setDownloadUrl(updateInfo.apkDownload)
                            updateDialog.setVersionName(updateInfo.versionName)
                            updateDialog.setUpdateMsg(updateInfo.updateMsg)
                            updateDialog.show()
                        }
                    }
                }, ErrorIgnoringConsumer)
    }

    /**
     * 忽略检查更新时的错误
     */
    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        /**
         * Errors from the request, and exceptions thrown in the success lambda, arrive here and
         * are dropped, leaving the screen unchanged.
         */
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
        }
    }
}
