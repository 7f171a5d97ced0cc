/*
 * Fills one lottery-history row in the dice layout: convert writes the time text, hands coverNum
 * to the SievesView and hands detail to the LotteryInfoView.
 */
package com.talviren.ssczlib.module.homepage.lottery

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.weight.recycler.multitype.ItemViewHolder
import com.talviren.commonlib.weight.lotteryhistory.LotteryInfoView
import com.talviren.commonlib.weight.lotteryhistory.SievesView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.LotteryInfo

class SievesLotteryViewHolder(itemView: View) : ItemViewHolder<LotteryInfo>(itemView) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: RecyclerView.ViewHolder, t: LotteryInfo, position: Int) {
        holder.itemView.apply {
            val tvTime = findViewById<TextView>(R.id.tvTime)
            // Period and open date on two lines.
            tvTime.text = "${t.period}\n${t.open_date}"
            // A null coverNum leaves the dice view untouched, so a recycled row may still show
            // earlier dice.
            t.coverNum?.apply {
                val sievesView = findViewById<SievesView>(R.id.sievesView)
                sievesView.setSievesNum(this)
            }

            val tvInfo = findViewById<LotteryInfoView>(R.id.tvInfo)
            tvInfo.setLotteryInfo(t.detail)
        }
    }
}
