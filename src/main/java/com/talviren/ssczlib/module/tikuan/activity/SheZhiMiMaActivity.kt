/*
 * Lets the user set a six-character withdrawal PIN, entered twice. initViews wires the two fields
 * and the button, and savePassword checks the input locally before sending it to the server with
 * addPincode. On a server reply, the activity marks the PIN as set in UserSession, returns the
 * server message with result code 200 and closes. TiKuanActivity starts it with request code 200
 * and shows a success tip when those two codes match.
 */
package com.talviren.ssczlib.module.tikuan.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryUserApi
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.module.chongzhi.activity.CZBaseActivity
import com.talviren.ssczlib.module.tikuan.dialog.TipDialog
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession

/**
 * 提款 设置密码
 */
class SheZhiMiMaActivity : CZBaseActivity() {
    /**
     * The flag starts false and is not changed here, so the tip dialog opens when the screen is
     * created.
     */
    private var hasPayPassword = false

    override fun initViews() {
        showTitle("设置提款密码")
        if (!hasPayPassword)
            TipDialog.FACTORY.create("您还没有设置提款密码，请先设置")
                .show(supportFragmentManager, "")
        val edtDrawMoney2 = findViewById<EditText>(R.id.et_draw_money_password_2)
        // Both fields start with a hidden cursor, and each field shows its cursor once the user
        // taps it.
        edtDrawMoney2.isCursorVisible = false
        val et_draw_money_password_1 = findViewById<EditText>(R.id.et_draw_money_password_1)
        et_draw_money_password_1.isCursorVisible = false
        findViewById<Button>(R.id.btn_set_password).setOnClickListener {  savePassword() } //设置密码
        findViewById<EditText>(R.id.et_draw_money_password_2).setOnClickListener { findViewById<EditText>(R.id.et_draw_money_password_2).isCursorVisible = true }
        findViewById<EditText>(R.id.et_draw_money_password_1).setOnClickListener { findViewById<EditText>(R.id.et_draw_money_password_1).isCursorVisible = true }

    }
    /**
     * 设置密码
     */
    private fun savePassword() {
        val pwd1 = findViewById<EditText>(R.id.et_draw_money_password_1).text.toString()
        val pwd2 = findViewById<EditText>(R.id.et_draw_money_password_2).text.toString()

        // Checks run in order (empty, format, match), and the first failure shows a toast and
        // stops before any request is sent.
        if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            ToastUtils.showShort("密码不能为空")
            return
        }
        // Accepts exactly six ASCII letters or digits: "ab12CD" passes, while "ab12C" (five
        // characters) and "ab-12C" (hyphen) fail.
        if (!pwd1.matches("^[0-9a-zA-Z]{6}".toRegex()) || !pwd2.matches("^[0-9a-zA-Z]{6}".toRegex()) || pwd1.length != 6 || pwd2.length != 6) {
            ToastUtils.showShort("密码只能是6位只能含有数字字母")
            return
        }
        if (pwd1 != pwd2) {
            ToastUtils.showShort("两次输入的密码不正确")
            return
        }
        RetrofitClient.createService(LotteryUserApi::class.java)
            .addPincode(pwd1, pwd2)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<Any>(this, true) {
                // Nothing is read from the payload; the reply is handled in onResultReceived after
                // the base class has processed it.
                override fun onData(data: Any) {}
                override fun onResultReceived(value: HttpRootResult<Any>) {
                    super.onResultReceived(value)
                    ToastUtils.showShort(value.msg)
                    // The server message goes back under extraKey on this activity's own launching
                    // intent.
                    intent.putExtra(extraKey, value.msg)
                    // 200 matches the request code TiKuanActivity uses, which makes it show its
                    // success tip.
                    setResult(200, intent)
                    // Marks the PIN as set for the session, so TiKuanActivity.confirmWithdraw
                    // opens the PIN dialog instead of relaunching this screen.
                    UserSession.isPinCodeSet = true
                    finish()
                }
            })
    }

    override fun getLayoutId() = R.layout.s_activity_she_zhi_mi_ma

    companion object {
        val extraKey = "value_msg"

        fun launch(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, SheZhiMiMaActivity::class.java),
                requestCode
            )
        }
    }
}
