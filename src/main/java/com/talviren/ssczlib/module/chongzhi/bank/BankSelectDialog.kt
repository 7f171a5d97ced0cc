/*
 * Shows a list of banks in a frameless dialog pinned to the bottom of the screen and reports the
 * chosen bank to a callback. newInstance supplies the list and the callback. onViewCreated starts
 * with the first bank selected, lets taps on rows move the selection through BankAdapter, and
 * wires the finish button to hand the current selection to the callback. onStart runs after the
 * view exists: it sets the window to the full screen width and the bank list to half the screen
 * height, then sets the window and root backgrounds.
 */
package com.talviren.ssczlib.module.chongzhi.bank

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.PayTransfer
import com.talviren.ssczlib.module.chongzhi.adapter.BankAdapter

/**
 * Bottom sheet for choosing a bank; create it only through newInstance, because banks and
 * clickSureCallBack are assigned nowhere else. Recreated by the system without them, it closes.
 */
class BankSelectDialog : DialogFragment() {
    interface ClickSureCallback {
        fun onBankSelected(bank: PayTransfer.BanksBean)
    }

    /**
     * An empty list makes banks[0] in onViewCreated throw, so callers must pass at least one bank.
     */
    private lateinit var banks: List<PayTransfer.BanksBean>
    private lateinit var clickSureCallBack: ClickSureCallback

    /**
     * Holds a bank once onViewCreated has run: first the first bank, then whichever row was tapped
     * last. The finish button sends this value.
     */
    private lateinit var selectBank: PayTransfer.BanksBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME with theme 0 removes the dialog frame, so only the backgrounds set in
        // onStart show around the content.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.s_dialog_xuanze_yinhang, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Checking only clickSureCallBack is enough because newInstance sets both fields together;
        // returning here skips the setup that would read the unset banks.
        if (!::clickSureCallBack.isInitialized) {
            dismiss()
            return
        }
        // The first bank is preselected, so tapping finish without choosing a row sends banks[0].
        selectBank = banks[0]

        val btnNext = view.findViewById<TextView>(R.id.btnNext)
        btnNext.text = "完成"
        // The listener only reports the selection; it does not dismiss the dialog.
        view.findViewById<TextView>(R.id.btnNext)
                .setOnClickListener { v -> clickSureCallBack.onBankSelected(selectBank) }

        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { v -> dismiss() }

        // init rv
        view.findViewById<RecyclerView>(R.id.rvBanks).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val bankAdapter = BankAdapter(banks)
        // Highlights the tapped row in the adapter and records its bank, cast to BanksBean, as the
        // value the finish button will send.
        bankAdapter.setOnItemClickListener { adapter, _, position ->
            bankAdapter.setSelectedIndex(position)
            selectBank = adapter.getItem(position) as PayTransfer.BanksBean
        }
        view.findViewById<RecyclerView>(R.id.rvBanks).adapter = bankAdapter
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {

            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)

            dialog!!.window!!.setLayout(metrics.widthPixels, WindowManager.LayoutParams.MATCH_PARENT)

            val rv = view!!.findViewById<RecyclerView>(R.id.rvBanks)
            val params = rv.layoutParams
            // For example, a screen 1920 pixels high gives the list 960 pixels; params is changed
            // in place on the list's existing layout params.
            params.height = (metrics.heightPixels * 0.5).toInt()

            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.s_dialog_bg)))
            view!!.findViewById<LinearLayout>(R.id.mRootView).setBackgroundResource(R.drawable.s_xz_bank_dialog_bg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(banks: List<PayTransfer.BanksBean>, clickSureCallBack: ClickSureCallback): BankSelectDialog {
            val dialog = BankSelectDialog()
            dialog.banks = banks
            dialog.clickSureCallBack = clickSureCallBack
            return dialog
        }
    }
}
