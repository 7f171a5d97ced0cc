/*
 * Binds each bank's name into a row and marks the row selected when its data index equals
 * selectedIndex.
 */
package com.talviren.ssczlib.module.chongzhi.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.PayTransfer

/**
 * Banks offered for an online payment, single choice; the first bank starts selected.
 */
class BankAdapter(data: List<PayTransfer.BanksBean>)
    : BaseQuickAdapter<PayTransfer.BanksBean, BaseViewHolder>(R.layout.s_item_pay_bank, data) {

    private var selectedIndex: Int = 0

    override fun convert(helper: BaseViewHolder, item: PayTransfer.BanksBean) {
        helper.setText(R.id.tvBankName, item.name)
        // BanksBean does not override equals, so indexOf matches this exact instance, scanning the
        // list for every bound row.
        helper.itemView.isSelected = data.indexOf(item) == selectedIndex
    }

    fun setSelectedIndex(position: Int) {
        // Selecting the same index does nothing. A new index rebinds every row, so the old
        // highlight is cleared too.
        if (position == selectedIndex) return
        selectedIndex = position
        notifyDataSetChanged()
    }
}
