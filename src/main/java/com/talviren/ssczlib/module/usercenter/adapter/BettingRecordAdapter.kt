/*
 * Binds each betting record to a list row. period, money, rate, hit, hit_money and the time part
 * of rt go straight into text views. The item name gets extra handling: after the row is laid out,
 * a click listener is added only when the name's last line is ellipsized. A click then shows the
 * full name in a text dialog, at most once a second.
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
import com.talviren.ssczlib.entity.BettingRecordResp
import java.util.concurrent.TimeUnit

class BettingRecordAdapter(
    context: Context,
    dataList: List<BettingRecordResp.BetLogBean.HeaderBean>
) : BaseRecyclerAdapter<BettingRecordResp.BetLogBean.HeaderBean>(context, dataList) {


    override fun getLayoutId(viewType: Int): Int = R.layout.s_item_betting_record

    override fun convert(holder: BaseViewHolder, item: BettingRecordResp.BetLogBean.HeaderBean, position: Int) {
        holder.setText(R.id.tvNum, item.period)
        holder.setText(R.id.tvPrice, item.money)
        holder.setText(R.id.tvOdds, item.rate)
        holder.setText(R.id.tvIsGold, item.hit)
        holder.setText(R.id.tvGoldMoney, item.hit_money)
        // rt is split on spaces and the last piece is kept: "D 12:30" shows "12:30", and a value
        // with no space is shown whole.
        holder.setText(R.id.tvTime, item.rt.split(" ").last())
        (holder.getView(R.id.tvName) as TextView).apply {
            text = item.item
            // post runs after layout, so this.layout and its ellipsis count hold the measured text
            // when they are checked.
            post {
                // A recycled view drops the listener set for the item it showed before.
                setOnClickListener(null)
                // when the text is ellipsized, a click shows it in full
                val lalyout = this.layout
                // Only the last line is checked; its ellipsis count is above zero when the text
                // was cut there.
                if (lalyout != null && lalyout.lineCount > 0 && lalyout.getEllipsisCount(lalyout.lineCount - 1) > 0) {
                    // throttleFirst drops further clicks within one second of the first, so a
                    // double tap opens one dialog.
                    RxView.clicks(this).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                        TextDialog.Builder(this@BettingRecordAdapter.mContext).setMessage(item.item).build().show()
                    })
                }
            }
        }
    }


}
