/*
 * Fills one lottery-history row in the gray-ball layout: convert finds the time text, the
 * LotteryGrayBall and the LotteryInfoView inside the row and sets each one from a LotteryInfo.
 */
package com.talviren.ssczlib.module.homepage.lottery

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.weight.recycler.multitype.ItemViewHolder
import com.talviren.commonlib.weight.lotteryhistory.LotteryGrayBall
import com.talviren.commonlib.weight.lotteryhistory.LotteryInfoView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.LotteryInfo

class GrayBallLotteryViewHolder(itemView: View) : ItemViewHolder<LotteryInfo>(itemView) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: RecyclerView.ViewHolder, t: LotteryInfo, position: Int) {
        holder.itemView.apply {
            val tvTime = findViewById<TextView>(R.id.tvTime)
            // Period on the first line, open date on the second.
            tvTime.text = "${t.period}\n${t.open_date}"
            // With a null coverNum the ball view is skipped, so a recycled row keeps the balls of
            // its previous item.
            t.coverNum?.apply {
                val grayBall = findViewById<LotteryGrayBall>(R.id.sscLotteryGrayBall)
                grayBall.setLotteryBall(this)
            }

            val tvInfo = findViewById<LotteryInfoView>(R.id.tvInfo)
            tvInfo.setLotteryInfo(t.detail)
        }
    }
}
