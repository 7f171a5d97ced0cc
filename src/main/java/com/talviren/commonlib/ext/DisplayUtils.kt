/*
 * Looks up colours through ContextCompat and hides the soft keyboard using the given view's window
 * token; the Context extensions in Views.kt delegate here.
 */
package com.talviren.commonlib.ext

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager

object DisplayUtils {
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
