package com.talviren.ssczlib.module.chongzhi.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talviren.ssczlib.R

/**
 * Quick recharge amounts. The highlighted item is the one equal to the selected amount, which is
 * a value (e.g. 100), not a position.
 */
class RechargeAmountAdapter(data: List<Int>, private var selectedAmount: Int)
    : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.s_item_recharge_amount, data) {

    override fun convert(helper: BaseViewHolder, item: Int) {
        helper.setText(R.id.tvAmount, "${item}元")
        // Matching is by value, so every equal amount is highlighted. None is highlighted when the
        // selected amount is not in the list.
        helper.itemView.isSelected = item == selectedAmount
    }

    fun setSelectedAmount(amount: Int) {
        selectedAmount = amount
        notifyDataSetChanged()
    }
}
