/*
 * Binds each recharge log to a row: order_sn, money, status and the time part of rt go into text
 * views. The remark in tvDesc falls back to "无" when empty. After layout, tvDesc gets a click
 * listener only if its last line is ellipsized, and a click opens a text dialog with the full
 * remark, throttled to one per second.
 */
package com.talviren.ssczlib.module.usercenter.adapter

import android.content.Context
import android.widget.TextView
import io.reactivex.functions.Consumer
import com.jakewharton.rxbinding2.view.RxView
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.RechargeRecordResp
import java.util.concurrent.TimeUnit

class RechargeRecordAdapter(
    context: Context,
    dataList: List<RechargeRecordResp.PayLogBean.HeaderBean>
) : BaseRecyclerAdapter<RechargeRecordResp.PayLogBean.HeaderBean>(context, dataList) {
    override fun getLayoutId(viewType: Int): Int =R.layout.s_item_recharge_record
    override fun convert(holder: BaseViewHolder, item: RechargeRecordResp.PayLogBean.HeaderBean, position: Int) {
        holder.setText(R.id.tvNum, item.order_sn)
        holder.setText(R.id.tvPrice, item.money)
        holder.setText(R.id.tvState, item.status)
        // Only the piece after the last space of rt is shown, for example "D 08:15" shows "08:15".
        holder.setText(R.id.tvTime, item.rt.split(" ").last())

        (holder.getView(R.id.tvDesc) as TextView).apply {
            // MoneyFormatter.isEmpty decides when "无" is shown; the dialog below still uses
            // item.remark, not this fallback.
            text = if (MoneyFormatter.isEmpty(item.remark)) "无" else item.remark
            post {
                // A recycled view drops the listener set for the item it showed before.
                setOnClickListener(null)
                // when the text is ellipsized, a click shows it in full
                val lalyout = this.layout
                // Checked after layout: only an ellipsized last line gets the click that opens the
                // dialog.
                if (lalyout != null && lalyout.lineCount > 0 && lalyout.getEllipsisCount(lalyout.lineCount - 1) > 0) {
                    // Repeated clicks within one second of the first are ignored.
                    RxView.clicks(this).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                        TextDialog.Builder(this@RechargeRecordAdapter.mContext).setMessage(item.remark).build().show()
                    })
                }
            }
        }

    }

}
