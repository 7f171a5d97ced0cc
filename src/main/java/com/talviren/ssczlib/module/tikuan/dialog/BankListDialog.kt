/*
 * Lists TiKuanActivity.bankList and, on a pick, writes the choice into the caller's TextView,
 * toggles the caller's RelativeLayout, stores the position in FACTORY.selectedIndex, then closes.
 * Because that index sits on the companion's single Factory, it outlives each dialog, and
 * AddBankCardDialog reads it both when showing and when submitting. Only the entry marked as the
 * other bank reveals the free-text field.
 */
package com.talviren.ssczlib.module.tikuan.dialog

import android.app.ActionBar
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.BankNameAndCode
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.module.tikuan.adapter.BankListAdapter

class BankListDialog : DialogFragment() {


    class Factory {
        /**
         * Shared selected position; set only on item click and must stay a valid index into
         * bankList.
         */
        var selectedIndex = 0
        /**
         * Both views belong to the caller's layout. Use create so the lateinit fields are set
         * before any item click; recreated by the system without them, the dialog closes.
         */
        fun create(textView: TextView, rlOtherBank: RelativeLayout): BankListDialog {
            return BankListDialog().apply {
                this.textView = textView
                this.rlOtherBank =  rlOtherBank
            }
        }
    }

    companion object {
        val FACTORY = Factory()
    }

    private  lateinit var rlOtherBank: RelativeLayout

    private lateinit var textView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_dialog_fragment_bank_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // create sets both views together, so checking one is enough before listeners use them.
        if (!::textView.isInitialized) {
            dismiss()
            return
        }
        view.findViewById<RecyclerView>(R.id.rvBankList).apply {
            layoutManager = LinearLayoutManager(this@BankListDialog.context, RecyclerView.VERTICAL, false)
            // The adapter wraps the same list the index refers to, so an adapter position equals a
            // bankList index.
            val bankListAdapter = BankListAdapter(TiKuanActivity.bankList)
            adapter = bankListAdapter
            bankListAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val bankNameAndCode = adapter.getItem(position) as BankNameAndCode
                    // The code "-1" or a name match reveals the free-text field; any other entry
                    // hides it without clearing what was typed.
                    if (bankNameAndCode.bankCode == "-1" || bankNameAndCode.bankName == "其它银行") {
                        rlOtherBank.visibility = View.VISIBLE
                    } else {
                        rlOtherBank.visibility = View.GONE
                    }
                    textView.text = bankNameAndCode.bankName
                    bankListAdapter.setSelectedPosition(position)
                    // Views and index are updated before dismiss, so the caller sees the pick once
                    // this closes.
                    FACTORY.selectedIndex = position
                    dismiss()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Width is 95% of the display; height wraps content.
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            val window = dialog!!.window
            window.setLayout((dm.widthPixels.toDouble() * 0.95).toInt(), ActionBar.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
