package com.talviren.commonlib.weight.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.R

/**
 * A plain dialog in the library's theme (callers may give it their own content view), or, built with
 * [Builder], a message with one or two buttons.
 */
class TextDialog(context: Context) : Dialog(context, R.style.BaseDialogTheme) {

    class Builder(private val context: Context?) {
        private var title: String? = null
        private var message: String? = null
        private var left: String? = null
        private var right: String? = null
        private var listener: DialogClickListener? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setMessage(message: String?) = apply { this.message = message }

        fun setButtons(left: String, right: String) = apply { this.left = left; this.right = right }

        fun setListener(listener: DialogClickListener) = apply { this.listener = listener }

        /** Without buttons and listener only the right (OK) button shows, and it closes the dialog. */
        fun build(): TextDialog {
            // A null context throws NullPointerException here.
            val dialog = TextDialog(context!!)
            dialog.setContentView(R.layout.c_dialog_text)
            val tvTitle = dialog.findViewById<TextView>(R.id.cTvDialogTitle)
            // An empty title leaves the title view as the layout has it.
            if (!title.isNullOrEmpty()) {
                tvTitle.text = title
                tvTitle.visibility = View.VISIBLE
            }
            dialog.findViewById<TextView>(R.id.cTvDialogMessage).text = message
            val btnLeft = dialog.findViewById<TextView>(R.id.cBtnDialogLeft)
            val btnRight = dialog.findViewById<TextView>(R.id.cBtnDialogRight)
            left?.let { btnLeft.text = it }
            right?.let { btnRight.text = it }
            // The left button shows with text or a listener, so a listener always gets both
            // buttons.
            if (left != null || listener != null) btnLeft.visibility = View.VISIBLE
            // With a listener the dialog stays open until the listener dismisses it; without one,
            // either button closes it.
            btnLeft.setOnClickListener { listener?.onResult(dialog, true) ?: dialog.dismiss() }
            btnRight.setOnClickListener { listener?.onResult(dialog, false) ?: dialog.dismiss() }
            return dialog
        }
    }
}
