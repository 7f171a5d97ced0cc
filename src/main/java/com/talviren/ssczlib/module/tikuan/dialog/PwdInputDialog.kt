/*
 * Takes a password and, if it has exactly six characters, calls withdraw with the amount and card
 * id stored in the fragment arguments. The getters read that Bundle when the confirm button is
 * tapped. On success a toast shows and the dialog closes; on a server error the base observer's
 * handling runs first, and then the dialog closes. Other failures are left to HttpResultObserver.
 */
package com.talviren.ssczlib.module.tikuan.dialog

import android.app.ActionBar
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryUserApi
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.module.tikuan.customview.PasswordInputView
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient

/**
 * Asks for the withdrawal password, then sends amount, card id and password through withdraw.
 */
class PwdInputDialog : DialogFragment() {

    companion object {
        val FACTORY = Factory()
    }

    class Factory {
        /**
         * amount and cardid go in the arguments, so a dialog recreated by the system keeps them.
         */
        fun create(amount: String, cardid: String): PwdInputDialog {
            return PwdInputDialog().apply {
                arguments = Bundle().apply {
                    // The amount is stored under "balance", and the amount getter reads the same
                    // key.
                    putString("balance", amount)
                    putString("cardid", cardid)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_dialog_input_pwd, null)
    }

    /**
     * Each read goes to the Bundle; the !! throws if the dialog was built without create.
     */
    val amount: String get() = arguments!!.getString("balance")!!
    val cardid: String get() = arguments!!.getString("cardid")!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.btnQuXiao).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btnQueDing).setOnClickListener {
            val pwd = view.findViewById<PasswordInputView>(R.id.pivPwd).text.toString()
            // The text must be non-blank and exactly 6 characters: "12345" is rejected and
            // "123456" is sent; six spaces fail the trim check.
            if (!TextUtils.isEmpty(pwd.trim()) && pwd.length == 6) {
                // The host must be TiKuanActivity; the subscription is dropped when that activity
                // is destroyed.
                RetrofitClient.createService(LotteryUserApi::class.java).withdraw(amount, cardid, pwd)
                    .compose(RxSchedulers.IoMainScheduler.transformer())
                    .compose((activity as TiKuanActivity).bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : HttpResultObserver<Any>(activity!!, false) {
                        override fun onData(value: Any) {
                            ToastUtils.showShort("提交成功")
                            dismiss()
                        }

                        // super runs first so its handling still happens, then the dialog closes.
                        override fun onServerError(code: Int, msg: String) {
                            super.onServerError(code, msg)
                            dismiss()
                        }
                    })
            } else {
                ToastUtils.showShort("密码格式有误")
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Width is 95% of the display; height wraps content.
        if (dialog != null) {
            //dialog默认距离四边的边距
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            val window = dialog!!.window
            window.setLayout((dm.widthPixels.toDouble() * 0.95).toInt(), ActionBar.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
