/*
 * Changes the withdrawal password. The screen shows the session username, and each throttled tap
 * on btnAction runs validateForm. A non-empty result is shown as a toast; otherwise changePassword
 * sends the old, new and repeated values through UserApi.resetPassword. A successful reply shows a
 * toast and closes the screen. start opens this screen only when UserSession.isPinCodeSet is true,
 * and opens SheZhiMiMaActivity otherwise.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.UserApi
import com.talviren.ssczlib.module.tikuan.activity.SheZhiMiMaActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_activity_update_withdrawal_pwd.*
import java.util.concurrent.TimeUnit

/**
 * describe 取款密码更改
 */
class UpdateWithdrawalPwdActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_update_withdrawal_pwd)
        setupViews()
    }

    @SuppressLint("CheckResult")
    private fun setupViews() {

        tvUserName.text = UserSession.username

        // throttleFirst passes the first tap and drops any taps in the following two seconds, so a
        // quick double tap sends one reset request.
        com.jakewharton.rxbinding2.view.RxView.clicks(btnAction).throttleFirst(2, TimeUnit.SECONDS).subscribe({
            val msg = validateForm()
            // An empty string from validateForm means every check passed.
            if (MoneyFormatter.isNotEmpty(msg)) {
                ToastUtils.showShort(msg)
            } else {
                changePassword()
            }
        })

    }

    private fun changePassword() {
        val userService = RetrofitClient.createService(UserApi::class.java)
        // The literal 2 is passed unchanged as the fourth argument. The request is bound to
        // DESTROY, so no result callback reaches a destroyed screen.
        userService.resetPassword(etWithdrawalPwdOld.text.toString(), etWithdrawalPwd.text.toString(), etWithdrawalPwdRep.text.toString(), 2)
                .compose(RxSchedulers.IoMainScheduler.transformer()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<Any>() {
                    override fun onData(obj: Any) {
                        ToastUtils.showShort("修改成功")
                        onBackPressed()
                    }
                })
    }

    /**
     * Checks run in order, and the first failure returns its message. Lengths count characters, so
     * any six characters pass the length checks. For example, if old and new are both six
     * characters, the repeat equals new and new equals old, the first three checks pass and only
     * the last one fails.
     */
    private fun validateForm(): String {
        when {
            etWithdrawalPwdOld.text.toString().length != 6 -> return "请输入6位旧密码"
            etWithdrawalPwd.text.toString().length != 6 -> return "请输入6位新密码"
            etWithdrawalPwd.text.toString() != etWithdrawalPwdRep.text.toString() -> return "两次密码输入不一致"
            etWithdrawalPwdOld.text.toString() == etWithdrawalPwd.text.toString() -> return "旧密码不能和新密码相同"
        }

        return ""
    }

    companion object Launcher {
        fun start(context: Context) {
            // An account without the session PIN flag is routed to SheZhiMiMaActivity instead of
            // this screen.
            if(UserSession.isPinCodeSet){
                context.startActivity(Intent(context, UpdateWithdrawalPwdActivity::class.java))
            }else{
                context.startActivity(Intent(context,SheZhiMiMaActivity::class.java))
            }

        }
    }
}
