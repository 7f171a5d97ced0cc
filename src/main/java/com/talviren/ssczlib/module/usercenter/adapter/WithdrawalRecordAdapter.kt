/*
 * Binds each withdrawal log to a row: order_sn, money, status and the time part of rt go into text
 * views. The remark goes to tvResult as is. After layout, tvResult gets a click listener only if
 * its last line is ellipsized, and a click opens a text dialog with the full remark, throttled to
 * one per second.
 */
package com.talviren.ssczlib.module.usercenter.adapter

import android.content.Context
import android.widget.TextView
import io.reactivex.functions.Consumer
import com.jakewharton.rxbinding2.view.RxView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.WithdrawalRecordResp
import java.util.concurrent.TimeUnit

class WithdrawalRecordAdapter(
    context: Context,
    dataList: List<WithdrawalRecordResp.WithdrawLogBean.HeaderBean>
) : BaseRecyclerAdapter<WithdrawalRecordResp.WithdrawLogBean.HeaderBean>(context, dataList) {
    override fun getLayoutId(viewType: Int): Int = R.layout.s_item_withdrawal_record
    override fun convert(holder: BaseViewHolder, item: WithdrawalRecordResp.WithdrawLogBean.HeaderBean, position: Int) {
        holder.setText(R.id.tvNum, item.order_sn)
        holder.setText(R.id.tvPrice, item.money)
        holder.setText(R.id.tvState, item.status)
        (holder.getView(R.id.tvResult) as TextView).apply {
            // remark is set as is, with no fallback text when it is empty.
            text = item.remark
            post {
                // A recycled view drops the listener set for the item it showed before.
                setOnClickListener(null)
                // when the text is ellipsized, a click shows it in full
                val lalyout = this.layout
                // Evaluated after layout; a last line with an ellipsis count above zero means the
                // remark was cut.
                if (lalyout != null && lalyout.lineCount > 0 && lalyout.getEllipsisCount(lalyout.lineCount - 1) > 0) {
                    // throttleFirst lets one click through per second, so fast taps open a single
                    // dialog.
                    RxView.clicks(this).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                        TextDialog.Builder(this@WithdrawalRecordAdapter.mContext).setMessage(item.remark).build().show()
                    })
                }
            }
        }
        // Keeps the text after the last space of rt, for example "D 17:40" shows "17:40".
        holder.setText(R.id.tvTime, item.rt.split(" ").last())
    }

}
