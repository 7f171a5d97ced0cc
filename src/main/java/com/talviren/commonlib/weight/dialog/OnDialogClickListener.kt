package com.talviren.commonlib.weight.dialog

/** A [DialogClickListener] for the right button only; either button closes the dialog. */
interface OnDialogClickListener : DialogClickListener {
    fun onRightClick()

    override fun onResult(dialog: TextDialog, cancel: Boolean) {
        // Closes before onRightClick runs; the left button only closes.
        dialog.dismiss()
        if (!cancel) onRightClick()
    }
}
