/*
 * Short View and Context extensions for click listeners, visibility, pixel sizes, colours, the
 * soft keyboard, screen height and a debug log.
 */
package com.talviren.commonlib.ext

import android.content.Context
import android.support.annotation.ColorRes
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.click(block: () -> Unit) {
    setOnClickListener { block() }
}

/** [block] returns true when it consumes the long press. */
fun View.onLongClick(block: (View) -> Boolean) {
    setOnLongClickListener { block(it) }
}

fun View.show() {
    visibility = View.VISIBLE
}

/** [dp] (fractions allowed) in whole pixels on this screen. */
fun dp2pxF(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Context.getColorCompat(@ColorRes id: Int): Int = DisplayUtils.getColor(this, id)

fun Context.hideSoftInput(view: View) = DisplayUtils.hideKeyboard(this, view)

/**
 * The view takes focus first, so the keyboard opens for it.
 */
fun Context.showSoftInput(view: View) {
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * The current display height in pixels, taken from this context's resources.
 */
fun Context.screenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * Logs at debug level under the tag "commonlib".
 */
fun logD(msg: String) {
    Log.d("commonlib", msg)
}
