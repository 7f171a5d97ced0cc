/*
 * Shows a dialog that inflates its layout once, in the initializer, and afterwards looks up its
 * progress bar and action button by id whenever updateProgress or setAction is called. Since the
 * content view is set before construction returns, both methods can be called straight after the
 * dialog is created. The single cancelable flag decides both whether the back key closes the
 * dialog and whether a touch outside it does.
 */
package com.talviren.commonlib.weight.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import com.daimajia.numberprogressbar.NumberProgressBar
import com.talviren.commonlib.R
import com.talviren.commonlib.utils.ViewClickUtils

/**
 * Dialog showing a number progress bar with an optional action button.
 */
class NumberProgressDialog constructor(context: Context, cancelable: Boolean = true,
                                                           themeResId: Int = R.style.BaseDialogTheme
) :
        Dialog(context , themeResId) {
    init {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setContentView(R.layout.dialog_num_progress)
    }

    /**
     * The bar is looked up again on every call, so frequent updates pay for a view lookup each
     * time.
     */
    fun updateProgress(progress: Int) {
        findViewById<NumberProgressBar>(R.id.numberProgressBar).setProgress(progress);
    }

    /**
     * Calling this again replaces the label and the previous listener, since a view holds only one
     * click listener.
     */
    fun setAction(actionName: String, listener: View.OnClickListener) {
        val btnAction = findViewById<Button>(R.id.btnAction);
        ViewClickUtils.prepare(btnAction);
        btnAction.text = actionName;
        btnAction.setOnClickListener(listener);
    }
}
