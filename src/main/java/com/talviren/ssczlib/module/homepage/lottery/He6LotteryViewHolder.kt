/*
 * Fills one lottery-history row in the colored-ball layout: convert sets the time text, passes
 * coverNum to the He6View and passes detail to the LotteryInfoView.
 */
package com.talviren.ssczlib.module.homepage.lottery

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.weight.recycler.multitype.ItemViewHolder
import com.talviren.commonlib.weight.lotteryhistory.He6View
import com.talviren.commonlib.weight.lotteryhistory.LotteryInfoView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.LotteryInfo

/**
 * 六合彩
 */
class He6LotteryViewHolder(itemView: View) : ItemViewHolder<LotteryInfo>(itemView) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: RecyclerView.ViewHolder, t: LotteryInfo, position: Int) {
        holder.itemView.apply {
            val tvTime = findViewById<TextView>(R.id.tvTime)
            // Two lines: period first, then open date.
            tvTime.text = "${t.period}\n${t.open_date}"
            // Skipped when coverNum is null, which leaves whatever a recycled row last showed in
            // he6View.
            t.coverNum?.apply {
                val he6View = findViewById<He6View>(R.id.he6View)
                he6View.setHe6Num(this)
            }

            val tvInfo = findViewById<LotteryInfoView>(R.id.tvInfo)
            tvInfo.setLotteryInfo(t.detail)
        }
    }
}
