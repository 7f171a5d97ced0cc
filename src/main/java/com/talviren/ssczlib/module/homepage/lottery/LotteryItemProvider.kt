/*
 * Chooses which row layout and holder each LotteryInfo gets. getItemViewType maps the item's
 * LotteryType to a layout resource id, and createViewHolder maps that same id back to one of the
 * four holders, so the layout id doubles as the view type.
 */
package com.talviren.ssczlib.module.homepage.lottery

import android.view.View
import com.talviren.commonlib.weight.recycler.multitype.ItemViewHolder
import com.talviren.commonlib.weight.recycler.multitype.MultiItem
import com.talviren.commonlib.weight.recycler.multitype.MultiItemProvider
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.LotteryInfo
import com.talviren.ssczlib.entity.LotteryType

class LotteryItemProvider : MultiItemProvider {
    companion object {
        private val SQUARE_LAYOUT = R.layout.s_item_lottery_square//Pk10Lottery（赛车，方形的）
        private val ROUND_LAYOUT = R.layout.s_item_lottery_round//LotteryGrayBall（灰色的球，圆形的）
        private val ROUND_COLOR_LAYOUT = R.layout.s_item_lottery_round_color//He6View（六合彩）
        private val DICE_LAYOUT = R.layout.s_item_lottery_dice//SievesView（骰子）
    }

    override fun createViewHolder(viewType: Int, itemView: View): ItemViewHolder<out MultiItem> {
        // An id outside the four constants falls back to the gray-ball holder.
        return when (viewType) {
            SQUARE_LAYOUT -> Pk10LotteryViewHolder(itemView)
            ROUND_LAYOUT -> GrayBallLotteryViewHolder(itemView)
            ROUND_COLOR_LAYOUT -> He6LotteryViewHolder(itemView)
            DICE_LAYOUT -> SievesLotteryViewHolder(itemView)
            else -> GrayBallLotteryViewHolder(itemView)
        }
    }

    override fun getItemViewType(bean: MultiItem): Int {
        // The cast throws for any item that is not a LotteryInfo, and the when has no else, so a
        // new LotteryType needs a branch here and a matching one above.
        return when ((bean as LotteryInfo).type) {
            LotteryType.SQUARE -> SQUARE_LAYOUT
            LotteryType.ROUND -> ROUND_LAYOUT
            LotteryType.DICE -> DICE_LAYOUT
            LotteryType.ROUND_COLOR -> ROUND_COLOR_LAYOUT
        }
    }
}
