package com.talviren.commonlib.weight.dialog

/** A [TextDialog]'s buttons: [cancel] is true for the left button. */
interface DialogClickListener {
    /**
     * Called instead of the dialog's own dismiss, so the listener must close it.
     */
    fun onResult(dialog: TextDialog, cancel: Boolean)
}
