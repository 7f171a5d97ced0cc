/*
 * Fills one lottery-history row in the square layout: convert writes the period and open date into
 * tvTime, coverNum into the Pk10TextView and detail into the LotteryInfoView.
 */
package com.talviren.ssczlib.module.homepage.lottery

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.weight.recycler.multitype.ItemViewHolder
import com.talviren.commonlib.weight.lotteryhistory.LotteryInfoView
import com.talviren.commonlib.weight.lotteryhistory.Pk10TextView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.LotteryInfo

/**
 * pk10
 */
class Pk10LotteryViewHolder(itemView: View) : ItemViewHolder<LotteryInfo>(itemView) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: RecyclerView.ViewHolder, t: LotteryInfo, position: Int) {
        holder.itemView.apply {
            val tvTime = findViewById<TextView>(R.id.tvTime)
            tvTime.text = "${t.period}\n${t.open_date}"
            // The square numbers are set only when coverNum is non-null; otherwise a recycled row
            // keeps its old numbers.
            t.coverNum?.apply {
                val pk10TextView = findViewById<Pk10TextView>(R.id.pk10)
                pk10TextView.setPkText(this)
            }

            // detail is set on every bind, whatever coverNum holds.
            val tvInfo = findViewById<LotteryInfoView>(R.id.tvInfo)
            tvInfo.setLotteryInfo(t.detail)
        }
    }
}
