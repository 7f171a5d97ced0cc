/*
 * Runs sign-up: it loads an image captcha token and shows its picture, checks the form locally,
 * then registers. A new captcha is loaded on open, when the image is tapped, and on server code
 * 502. verificationCode is null while a token is loading, and signUp refuses to send then. On
 * success the returned user is saved as the session, RESULT_OK is set and the screen closes.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.UserApi
import com.talviren.ssczlib.entity.SszUser
import com.talviren.ssczlib.entity.VerificationCodeResp
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import com.talviren.ssczlib.session.image.ImageLoader
import kotlinx.android.synthetic.main.s_activity_sign_up.*

/**
 * Sign-up screen: user name, password twice and the image captcha. A successful sign-up logs the
 * user in and returns RESULT_OK, which LoginActivity passes on as a login.
 */
class SignUpActivity : BaseActivity() {
    // Captcha of the image now shown; null while a new one loads, and sign-up is refused then.
    private var verificationCode: VerificationCodeResp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_sign_up)
        // The first captcha loads on open; tapping the image replaces it.
        loadCaptcha()
        ViewClickUtils.click(ivCode) { loadCaptcha() }
        ViewClickUtils.click(btnDoSignUp) { signUp() }
    }

    private fun loadCaptcha() {
        // Clearing the token first blocks sign-up during the load and tells onFinish whether a
        // token arrived.
        verificationCode = null
        progressBar.visibility = View.VISIBLE
        RetrofitClient.createService(UserApi::class.java)
                .getPicToken()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<VerificationCodeResp>() {
                    override fun onData(value: VerificationCodeResp) {
                        verificationCode = value
                        // The progress bar is handed to ImageLoader, which hides it once the
                        // picture has loaded or failed.
                        ImageLoader.load(this@SignUpActivity, "http://api.example/api/lottery/user/picCode?picToken=" + value.picToken, ivCode, progressBar)
                    }

                    override fun onFinish() {
                        // onFinish runs after onData, so a non-null token means ImageLoader will
                        // hide the bar; only a failed token request hides it here.
                        if (verificationCode == null) progressBar.visibility = View.GONE
                    }
                })
    }

    private fun signUp() {
        val name = etUserName.text.toString()
        val pwd = etUserPwd.text.toString()
        val pwdRep = etUserPwdRep.text.toString()
        val code = etCode.text.toString()
        // The first failing check wins. For example, name "abc" (3 chars) gets the user-name
        // message even when the passwords also differ. Both ranges are inclusive: names of 4 to 16
        // characters, passwords of 6 to 20.
        val error = when {
            verificationCode == null -> "验证码错误"
            name.length !in 4..16 -> "请输入正确格式的用户名"
            pwd.length !in 6..20 -> "请输入正确格式的密码"
            pwd != pwdRep -> "两次密码输入不一致"
            code.isEmpty() -> "请输入验证码"
            else -> ""
        }
        // An empty string means every check passed.
        if (error.isNotEmpty()) {
            ToastUtils.showShort(error)
            return
        }
        // The button stays disabled while the request runs; onFinish enables it again after
        // success, an error or a failure.
        btnDoSignUp.isEnabled = false
        RetrofitClient.createService(UserApi::class.java)
                .register(name, pwd, pwdRep, code, verificationCode!!.picToken)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<SszUser>(this) {
                    override fun onData(value: SszUser) {
                        // Once it is saved, RetrofitClient adds the new sid to every later
                        // request.
                        UserSession.saveUser(value)
                        ToastUtils.showShort("注册成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onServerError(code: Int, msg: String) {
                        // 502 is a wrong captcha: a new one is loaded, as on the login screen.
                        if (code == 502) loadCaptcha() else ToastUtils.showShort(msg)
                    }

                    override fun onFinish() {
                        btnDoSignUp.isEnabled = true
                    }
                })
    }

    companion object {
        /**
         * The caller gets RESULT_OK in onActivityResult under the requestCode passed here.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SignUpActivity::class.java), requestCode)
        }
    }
}
