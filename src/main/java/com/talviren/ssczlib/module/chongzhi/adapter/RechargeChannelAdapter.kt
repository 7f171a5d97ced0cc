package com.talviren.ssczlib.module.chongzhi.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.ChongZhiChannels

/**
 * Options of the selected pay channel, one of them highlighted. The list instance is shared with
 * ChongZhiActivity, which refills it in place and then calls setSelectedIndex to redraw.
 */
class RechargeChannelAdapter(data: MutableList<ChongZhiChannels.ChannelsBean.OptionsBean>)
    : BaseQuickAdapter<ChongZhiChannels.ChannelsBean.OptionsBean, BaseViewHolder>(R.layout.s_item_recharge_channel, data) {

    /**
     * Data index of the highlighted option (the header row is not counted).
     */
    private var selectedIndex: Int = 0

    override fun convert(helper: BaseViewHolder, item: ChongZhiChannels.ChannelsBean.OptionsBean) {
        helper.setText(R.id.tvOptionName, item.title)
        helper.setText(R.id.tvOptionLimit, "单笔限额：${item.moneyMin}-${item.moneyMax}")
        // indexOf compares with identity for this plain class. It gives the data index, so a
        // header row does not shift the match. Rows refilled in place are matched by their new
        // index.
        helper.itemView.isSelected = data.indexOf(item) == selectedIndex
    }

    fun setSelectedIndex(position: Int) {
        // Always redraws, also for the same index: the caller may have replaced the rows.
        selectedIndex = position
        notifyDataSetChanged()
    }
}
