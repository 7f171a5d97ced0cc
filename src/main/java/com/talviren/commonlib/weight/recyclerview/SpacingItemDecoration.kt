/*
 * Gives every row a bottom inset of DimenUtil.dp(8) and no other offsets, so the last row gets the
 * gap too.
 */
package com.talviren.commonlib.weight.recyclerview

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talviren.commonlib.ext.DimenUtil

/** An 8 dp gap below each item. */
class SpacingItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {
    private val spacing = DimenUtil.dp(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, spacing)
    }
}
