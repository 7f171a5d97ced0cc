/*
 * Shows a text and a confirm button that closes the dialog. The text is kept in a companion field
 * that Factory.create sets, so every TipDialog shows the last text given to create, including
 * after the system recreates it.
 */
package com.talviren.ssczlib.module.tikuan.dialog

import android.app.ActionBar
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talviren.ssczlib.R

/**
 * 提款小贴士的弹框
 */
class TipDialog : DialogFragment() {

    class Factory {
        fun create(content: String): TipDialog {
            return TipDialog().apply {
                // this@Factory is needed because inside apply the receiver is the new TipDialog;
                // the text goes to the shared field, not the instance.
                this@Factory.setContent(content)
            }
        }

        fun setContent(s: String) {
            content = s
        }


    }

    companion object {
        /**
         * Shared by all instances; empty until the first create.
         */
        private var content = ""
        val FACTORY = Factory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_fragment_dialog_ti_shi, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read when the view is created, so a create call made before this point changes what an
        // already-built dialog shows.
        view.findViewById<TextView>(R.id.tvContent).text = content
        view.findViewById<TextView>(R.id.tvQueDing).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Width is 95% of the display; height wraps content.
        if (dialog != null) {
            //dialog默认距离四边的边距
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
