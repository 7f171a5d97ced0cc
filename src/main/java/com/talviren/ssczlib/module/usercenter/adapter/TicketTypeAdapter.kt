/*
 * Fills a list of game entries, one row per entry, showing only each entry's name in tvTitle. The
 * adapter keeps no state of its own and adds no click handling.
 */
package com.talviren.ssczlib.module.usercenter.adapter

import android.content.Context
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameCategoryResponse

class TicketTypeAdapter(
    context: Context,
    dataList: List<GameCategoryResponse.CategoryBean.GamesBean>
) : BaseRecyclerAdapter<GameCategoryResponse.CategoryBean.GamesBean>(context, dataList) {
    override fun getLayoutId(viewType: Int): Int = R.layout.s_item_betting_record_ticket_type
    override fun convert(holder: BaseViewHolder, item: GameCategoryResponse.CategoryBean.GamesBean, position: Int) {
        holder.setText(R.id.tvTitle, item.name)
    }
}
