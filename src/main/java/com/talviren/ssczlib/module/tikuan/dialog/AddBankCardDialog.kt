/*
 * Collects a new bank card (bank, holder name and card number), sends it through addCard and, on
 * success, calls the SuccessCallback and closes. The bank comes from TiKuanActivity.bankList at
 * BankListDialog.FACTORY.selectedIndex. That index is shared with BankListDialog, which updates it
 * when the user taps tvBank and picks an entry. BankListDialog is handed this layout's tvBank and
 * rlOtherBank, so it writes the chosen name and shows or hides the free-text bank field. submit
 * reads the index again, so the request uses the last pick.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryUserApi
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient

class AddBankCardDialog : DialogFragment() {

    class Factory {
        /**
         * This is the only place cardName and the callback get set. Both are lateinit, so an
         * instance built any other way (recreated by the system) closes in onViewCreated.
         */
        fun create(cardName: String, chengGongCallBack: SuccessCallback): AddBankCardDialog {
            return AddBankCardDialog().apply {
                this.chengGongCallBack = chengGongCallBack
                this.cardName = cardName
            }
        }
    }

    companion object {
        /**
         * One shared Factory; each create call returns a new dialog.
         */
        val FACTORY = Factory()
    }

    private lateinit var cardName: String

    private lateinit var chengGongCallBack: SuccessCallback


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_dialog_add_bank_card, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // create sets both fields together, so checking the callback also covers cardName; closing
        // before any wiring keeps listeners from reading unset fields.
        if (!::chengGongCallBack.isInitialized) {
            dismiss()
            return
        }
        // selectedIndex starts at 0 and lives on the companion, so a later dialog shows whatever
        // was last picked; bankList must hold at least selectedIndex + 1 entries.
        view.findViewById<TextView>(R.id.tvBank).text = (TiKuanActivity.bankList[BankListDialog.FACTORY.selectedIndex]).bankName
        view.findViewById<TextView>(R.id.tvBank).setOnClickListener {
            // BankListDialog gets views that belong to this layout and changes them directly when
            // an item is clicked.
            BankListDialog.FACTORY.create(view.findViewById(R.id.tvBank), view.findViewById(R.id.rlOtherBank)).show(childFragmentManager, "")
        }
        view.findViewById<Button>(R.id.btnQueDing).setOnClickListener { submit() }
        view.findViewById<Button>(R.id.btnQuXiao).setOnClickListener { dismiss() }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        // A non-empty cardName prefills the holder and locks the field; an empty one leaves it
        // editable.
        if (!TextUtils.isEmpty(cardName)) {
            view.findViewById<EditText>(R.id.draw_money_tv_name_people).apply {
                setText(cardName)
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }
    }

    private fun submit() {
        val bankNameAndCode = TiKuanActivity.bankList[BankListDialog.FACTORY.selectedIndex]
        var bankCode = bankNameAndCode.bankCode
        var bank = ""

        // The code "-1" or a matching name means the user types the bank in tvKaiHuBank; bankCode
        // is sent either way, for example "-1" for that entry.
        if ("其他银行" == bankNameAndCode.bankName || "-1" == bankNameAndCode.bankCode) {
            bank = view!!.findViewById<EditText>(R.id.tvKaiHuBank).text.toString()
        } else {
            bank = bankNameAndCode.bankName
        }
        val name = view!!.findViewById<EditText>(R.id.draw_money_tv_name_people).text.toString()
        val cardNumber = view!!.findViewById<EditText>(R.id.draw_money_card_number).text.toString()
        if (TextUtils.isEmpty(cardNumber.trim())) {
            ToastUtils.showShort("请输入银行卡号")
        }
        // Checks run as name, card number, then bank, and the first empty one stops submit; trim
        // makes whitespace-only count as empty, but the untrimmed text is sent.
        if (TextUtils.isEmpty(name.trim())) {
            ToastUtils.showShort("请输入持卡人姓名")
            return
        }

        if (TextUtils.isEmpty(cardNumber.trim())) {
            ToastUtils.showShort("请输入银行卡号")
            return
        }

        if (TextUtils.isEmpty(bank.trim())) {
            ToastUtils.showShort("请输入开户行名称")
            return
        }

        // The call runs on the IO scheduler and reports on the main thread, bound to the host's
        // DESTROY; the cast requires the host to be TiKuanActivity.
        RetrofitClient.createService(LotteryUserApi::class.java).addCard(bankCode, name, cardNumber, bank)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose((activity as TiKuanActivity).bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<Any>(context!!, false) {
                // Only on data: toast, notify the callback, then dismiss; other outcomes are left
                // to HttpResultObserver and do not close the dialog here.
                override fun onData(value: Any) {
                    ToastUtils.showShort("添加成功!")
                    chengGongCallBack.onSuccess()
                    dismiss()
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog; width is 95% of the display,
        // e.g. 1080 px gives 1026, height wraps content.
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

    interface SuccessCallback {
        fun onSuccess()
    }
}
