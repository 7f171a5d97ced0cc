package com.talviren.commonlib.utils

import android.view.View

object ViewClickUtils {
    /** Shows a view that the layout keeps hidden until it gets its action. */
    fun prepare(view: View) {
        view.visibility = View.VISIBLE
    }

    fun click(view: View, block: () -> Unit) {
        // Replaces any earlier click listener on the view.
        view.setOnClickListener { block() }
    }

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    /** GONE when [gone], else VISIBLE. */
    fun gone(view: View, gone: Boolean) {
        // GONE also gives up the view's space, unlike INVISIBLE.
        view.visibility = if (gone) View.GONE else View.VISIBLE
    }
}
