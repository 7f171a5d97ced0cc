/*
 * Lists the user's saved withdrawal cards, with a check mark on one card and a delete button on
 * each. convert fills a row from its card; on delete it asks for confirmation, calls deleteCard
 * and then drops the card from data. setSelectedPosition moves the check mark and redraws every
 * row.
 */
package com.talviren.ssczlib.module.tikuan.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryUserApi
import com.talviren.ssczlib.entity.UserCardList
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.module.tikuan.dialog.ConfirmDialog
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient

class BankCardAdapter(list: List<UserCardList.CardListBean>?, val tiKuanActivity: TiKuanActivity)
    : BaseQuickAdapter<UserCardList.CardListBean, BaseViewHolder>(R.layout.s_item_yin_hang_ka, list) {

    /**
     * 选中的position
     */
    private var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder?, item: UserCardList.CardListBean?) {
        // The bank name is looked up by bank_code in the shared bankNames. While bankNames is null,
        // the name field is left as it was.
        if (TiKuanActivity.bankNames != null) {
            helper!!.setText(R.id.tvBankName, TiKuanActivity.bankNames!!.getString(item!!.bank_code))
        }
        helper!!.setText(R.id.tvUserName, item!!.bank_account)
        helper.setText(R.id.tvCardNumber, item.bank_cardno)

        helper.getView<ImageView>(R.id.ivCheckBox).apply {
            // The row's position minus one is compared, so selectedPosition is one lower than the
            // holder position: holder position 1 matches selectedPosition 0.
            if (helper.position - 1 == selectedPosition) setImageResource(R.drawable.icon_chenbox)
            else setImageResource(R.drawable.icon_chenbox_1)
        }

        helper.getView<TextView>(R.id.tvDelete).setOnClickListener {
            // The prompt reads the bank name text already shown in this row.
            ConfirmDialog.newInstance("确认删除当前${helper.getView<TextView>(R.id.tvBankName).text}提款银行卡信息?",object : ConfirmDialog.ClickSureCallBack {
                override fun onSure() {
                    // The request is bound to the activity's DESTROY event, so it is disposed and
                    // onData no longer runs once the activity is destroyed.
                    RetrofitClient.createService(LotteryUserApi::class.java).deleteCard(item.cardid.toString())
                            .compose(RxSchedulers.IoMainScheduler.transformer())
                            .compose(tiKuanActivity.bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(object : HttpResultObserver<Any>(tiKuanActivity, false) {
                                override fun onData(value: Any) {
                                    ToastUtils.showShort("删除成功")
                                    // Removes the captured card object rather than an index, then
                                    // rebinds every row; selectedPosition stays as it was.
                                    data.remove(item)
                                    notifyDataSetChanged()
                                }
                            })
                }
            }).show(tiKuanActivity.supportFragmentManager,"")
        }
    }

    fun setSelectedPosition(position: Int) {
        // Skips the full rebind when the selection is unchanged.
        if (position == selectedPosition) return
        selectedPosition = position
        notifyDataSetChanged()
    }
}
