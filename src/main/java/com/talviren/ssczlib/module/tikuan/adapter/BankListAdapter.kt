/*
 * Shows the bank names as a single-choice list: convert sets each name and a radio icon, and
 * setSelectedPosition moves the selection and redraws.
 */
package com.talviren.ssczlib.module.tikuan.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.BankNameAndCode
import com.talviren.ssczlib.module.tikuan.dialog.BankListDialog

/**
 * The starting selection is copied once from BankListDialog.FACTORY.selectedIndex when the adapter
 * is built, so later changes there do not reach it.
 */
class BankListAdapter(data: List<BankNameAndCode>)
    : BaseQuickAdapter<BankNameAndCode, BaseViewHolder>(R.layout.s_item_bank_list, data) {

    /**
     * 选中的position
     */
    private var selectedPosition: Int = BankListDialog.FACTORY.selectedIndex

    override fun convert(helper: BaseViewHolder?, code: BankNameAndCode?) {
        helper!!.setText(R.id.tvBankName, code!!.bankName)
        helper.getView<ImageView>(R.id.ivStatus).apply {
            // Unlike the card list, the holder position is compared with no offset.
            if (selectedPosition == helper.position) setImageResource(R.drawable.radio_button_on)
            else setImageResource(R.drawable.radio_button_off)
        }
    }

    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) return
        selectedPosition = position
        notifyDataSetChanged()
    }
}
