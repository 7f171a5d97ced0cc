/*
 * Signs the user in. Opening the screen clears the stored session, fetches a picture-captcha token
 * and shows its image. A throttled login button then validates the form and posts the user name,
 * password, typed code and token. The token held in verificationCode ties the image to the
 * request, so it is cleared before each refetch and login is refused while it is null. A
 * successful login saves the user, sets RESULT_OK and goes back; a successful sign-up returned
 * through onActivityResult ends the screen the same way. A layout listener scrolls the root so the
 * login button stays above the keyboard.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.UserApi
import com.talviren.ssczlib.entity.LoginReq
import com.talviren.ssczlib.entity.SszUser
import com.talviren.ssczlib.entity.VerificationCodeResp
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import com.talviren.ssczlib.session.image.ImageLoader
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {
    /**
     * Captcha token from the last successful fetch. It is null while a fetch is pending or after
     * one failed, and in either case login is blocked.
     */
    private var verificationCode: VerificationCodeResp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_login_activty)

        // This runs on every creation of the activity, including when a configuration change
        // recreates it.
        UserSession.logout()

        loadCaptcha()

        setupViews()
    }

    private fun loadCaptcha() {
        // Cleared first so that a login tap before the response arrives is rejected, rather than
        // sending a token whose image is being replaced.
        verificationCode = null
        RetrofitClient.createService(UserApi::class.java)
                .getPicToken()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<VerificationCodeResp>() {
                    override fun onData(value: VerificationCodeResp) {
                        verificationCode = value
                        // The image URL carries the new token as its query value, so the picture
                        // shown matches the token later sent with login.
                        ImageLoader.load(this@LoginActivity, "http://api.example/api/lottery/user/picCode?picToken=" + value.picToken, findViewById<ImageView>(R.id.ivCode), findViewById<ProgressBar>(R.id.progressBar))
                    }

                    // Both failure paths leave verificationCode null and hide the spinner, and the
                    // user can tap the image to retry.
                    override fun onServerError(code: Int, msg: String) {
                        super.onServerError(code, msg)
                        findViewById<ImageView>(R.id.ivCode).setBackgroundResource(android.R.color.transparent)
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.GONE
                    }

                    override fun onRequestFailed(e: Throwable) {
                        super.onRequestFailed(e)
                        findViewById<ImageView>(R.id.ivCode).setBackgroundResource(android.R.color.transparent)
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.GONE
                    }
                })
    }

    private fun setupViews() {
        ViewClickUtils.click(findViewById<Button>(R.id.btnSignUp)) { SignUpActivity.startForResult(this@LoginActivity, REQUEST_SIGN_UP) }
        // throttleFirst keeps only the first tap in each two-second window, which limits repeated
        // login requests from fast tapping.
        RxView.clicks(findViewById<Button>(R.id.btnDoLogin)).throttleFirst(2L, TimeUnit.SECONDS).subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                DisplayUtils.hideKeyboard(this@LoginActivity, findViewById<View>(R.id.btnDoLogin))
                if (verificationCode == null) {
                    ToastUtils.showShort("验证码错误")
                    return
                }
                // validateInput returns an empty string when the form is acceptable, and otherwise
                // the first message to show.
                val error = validateInput()
                if (MoneyFormatter.isNotEmpty(error)) {
                    ToastUtils.showShort(error)
                    return
                }
                val userName = findViewById<EditText>(R.id.etUserName).text.toString()
                val pwd = findViewById<EditText>(R.id.etUserPwd).text.toString()
                val code = findViewById<EditText>(R.id.etCode).text.toString()
                // The !! relies on the null check above, which returns early when there is no
                // token.
                val req = LoginReq(userName, pwd, code, verificationCode!!.picToken)
                login(req)
            }
        })

        RxView.clicks(findViewById<ImageView>(R.id.ivCode)).throttleFirst(2L, TimeUnit.SECONDS).subscribe(object : Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(`object`: Any) {
                // loadCaptcha clears the token, and the spinner then stays visible until the new
                // image loads or the fetch fails.
                loadCaptcha()
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            }
        })

        // Prefills the user name field with the phone value kept in the session.
        val phone = UserSession.phone
        findViewById<EditText>(R.id.etUserName).setText(phone)

        observeLayout(findViewById<View>(R.id.rootView), findViewById<Button>(R.id.btnDoLogin))
    }

    /**
     * Checks the fields in order and reports only the first problem: user name of 4 to 16
     * characters, password of 6 to 20, then a non-empty code. For example, a 3-character name
     * gives the user name message even if the password is also invalid, and a fully valid form
     * gives "".
     */
    private fun validateInput(): String {
        return if (4 <= findViewById<EditText>(R.id.etUserName).text.toString().length && 16 >= findViewById<EditText>(R.id.etUserName).text.toString().length) {
            if (6 <= findViewById<EditText>(R.id.etUserPwd).text.toString().length && 20 >= findViewById<EditText>(R.id.etUserPwd).text.toString().length) {
                if (MoneyFormatter.isEmpty(findViewById<EditText>(R.id.etCode).text.toString())) "请输入验证码" else ""
            } else {
                "请输入正确格式的密码"
            }
        } else {
            "请输入正确格式的用户名"
        }
    }

    private fun login(req: LoginReq) {
        val btnDoLogin = findViewById<Button>(R.id.btnDoLogin)
        // Stays disabled until onFinish, so no second login can start while one is in flight.
        btnDoLogin.isEnabled = false
        RetrofitClient.createService(UserApi::class.java)
                .login(req.username, req.password, req.imgCode, req.picToken)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<SszUser>(this) {
                    override fun onData(value: SszUser) {
                        UserSession.saveUser(value)
                        ToastUtils.showShort("登录成功")
                        // RESULT_OK tells a caller that used startForResult that the user is now
                        // signed in.
                        setResult(Activity.RESULT_OK)
                        onBackPressed()
                    }

                    override fun onServerError(code: Int, msg: String) {
                        // Code 502 fetches a fresh captcha without a toast. Any other server error
                        // shows its message and keeps the current captcha.
                        if (code == 502) {
                            loadCaptcha()
                        } else {
                            ToastUtils.showShort(msg)
                        }
                    }

                    // Re-enables the button once the request ends, whatever its outcome.
                    override fun onFinish() {
                        val btnDoLogin = findViewById<Button>(R.id.btnDoLogin)
                        btnDoLogin.isEnabled = true
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the sign-up screen closes this screen, passing RESULT_OK
        // on to this screen's own caller.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SIGN_UP) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // Scrolls the root view so that the target view stays above the soft keyboard
    private fun observeLayout(root: View, scrollToView: View) {
        // Runs on every layout pass, including when the keyboard opens or closes, because that
        // changes the visible frame.
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                root.getWindowVisibleDisplayFrame(rect)
                val location = IntArray(2)
                scrollToView.getLocationInWindow(location)
                // Adding scrollY turns the button's bottom into its unscrolled position. Example:
                // button top 1500, height 100, scrollY 0 and visible bottom 1200 give an overlap
                // of 400, so the root scrolls up 400. When the keyboard closes the visible bottom
                // moves below 1600, the overlap turns negative and the scroll resets to 0.
                val overlap = location[1] + root.scrollY + scrollToView.height - rect.bottom
                root.scrollTo(0, if (overlap > 0) overlap else 0)
            }
        })
    }

    companion object {
        /**
         * Request code for the sign-up screen, checked again in onActivityResult.
         */
        private val REQUEST_SIGN_UP = 0x1000

        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // NEW_TASK lets callers start this screen from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)
        }
    }
}
