/*
 * Row holder for BaseRecyclerAdapter that caches child views by id in a SparseArray, so
 * findViewById runs at most once per id for each holder; every setter goes through that cache.
 */
package com.talviren.commonlib.weight.adapter

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.TextView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    fun getView(@IdRes id: Int): View = views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }

    /**
     * This is the typed variant. Its JVM name keeps it apart from the untyped overload, and
     * because the cast is unchecked, a wrong V fails where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getTypedView")
    fun <V : View> getView(@IdRes id: Int): V = getView(id) as V

    /**
     * The id must name a TextView or one of its subclasses; setTextColorRes has the same rule.
     */
    fun setText(@IdRes id: Int, text: CharSequence?) {
        (getView(id) as TextView).text = text
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener) {
        getView(id).setOnClickListener(listener)
    }

    fun setBackgroundRes(@IdRes id: Int, @DrawableRes res: Int) {
        getView(id).setBackgroundResource(res)
    }

    fun setTextColorRes(@IdRes id: Int, @ColorRes res: Int) {
        (getView(id) as TextView).setTextColor(ContextCompat.getColor(itemView.context, res))
    }

    /**
     * Hiding uses GONE, so the view also gives up its space in the layout.
     */
    fun setVisible(@IdRes id: Int, visible: Boolean) {
        getView(id).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
