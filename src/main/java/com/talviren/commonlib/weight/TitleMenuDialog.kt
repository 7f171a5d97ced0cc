/*
 * Shows a two-item list: item 0 recreates the activity to reload it, and item 1 finishes it. If
 * the context is not an Activity, picking an item does nothing. The cancelable flag decides
 * whether back closes the list.
 */
package com.talviren.commonlib.weight

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.talviren.commonlib.R

/** The title bar's menu: reload the screen or close it. */
class TitleMenuDialog(private val context: Context, private val cancelable: Boolean) {
    fun show() {
        val activity = context as? Activity
        AlertDialog.Builder(context)
                .setItems(arrayOf(context.getString(R.string.c_refresh), context.getString(R.string.c_close))) { _, which ->
                    if (which == 0) activity?.recreate() else activity?.finish()
                }
                .setCancelable(cancelable)
                .show()
    }
}
