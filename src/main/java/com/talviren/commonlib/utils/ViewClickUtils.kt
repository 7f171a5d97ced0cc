package com.talviren.commonlib.utils

import android.view.View

object ViewClickUtils {
    /** Shows a view that the layout keeps hidden until it gets its action. */
    fun prepare(view: View) {
        view.visibility = View.VISIBLE
    }
}
