/*
 * Shows a confirmation dialog with a text and two buttons. The sure button runs the caller's
 * callback and then closes the dialog, and the other button only closes it. Callers build it
 * through newInstance, which stores the text and the callback on the fragment before it is shown.
 * onViewCreated reads both, and onStart sizes the window once the dialog exists.
 */
package com.talviren.ssczlib.module.tikuan.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talviren.ssczlib.R

class ConfirmDialog : DialogFragment() {
    /**
     * Read only in onViewCreated, so setContent must run before the view is created or the dialog
     * shows an empty text.
     */
    private var content = ""
    fun setContent(content: String) {
        this.content = content
    }

    /**
     * newInstance assigns it. A dialog without it (recreated by the system) closes as its view is
     * created.
     */
    lateinit var clickSureCallBack: ClickSureCallBack

    interface ClickSureCallBack {
        fun onSure()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root's layout params are ignored; onStart sets the
        // window size instead.
        return inflater.inflate(R.layout.s_fragment_dialog_qd_qx, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!::clickSureCallBack.isInitialized) {
            dismiss()
            return
        }
        view.findViewById<TextView>(R.id.tvContent).text = content
        view.findViewById<TextView>(R.id.tvQueDing).setOnClickListener {
            // The callback runs first, then the dialog closes.
            clickSureCallBack.onSure()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvQuXiao).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // 95% of the screen width, height wraps the content
            dialog!!.window!!.setLayout((dm.widthPixels * 0.95).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Example: newInstance("Delete?", cb) shows "Delete?" and calls cb.onSure() only when
         * tvQueDing is tapped.
         */
        fun newInstance(content: String, clickSureCallBack: ClickSureCallBack): ConfirmDialog {
            return ConfirmDialog().apply {
                setContent(content)
                this.clickSureCallBack = clickSureCallBack

            }
        }
    }
}
