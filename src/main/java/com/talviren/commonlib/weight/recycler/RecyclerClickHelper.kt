/*
 * Adds row clicks to a RecyclerView. attach() registers a child-attach listener, and that listener
 * gives each row view a click listener as the row attaches. A click is turned into the row's
 * adapter position and passed to the listener set by setOnItemClickListener.
 */
package com.talviren.commonlib.weight.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

interface OnItemClickListener {
    fun onItemClick(parent: RecyclerView, view: View, position: Int)
}

/** Item clicks for a RecyclerView: each attached row view reports its adapter position. */
class RecyclerClickHelper private constructor(private val recyclerView: RecyclerView) {
    private var listener: OnItemClickListener? = null

    init {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // This replaces any click listener already on the row view, and it runs again each
                // time the row attaches.
                view.setOnClickListener {
                    val position = recyclerView.getChildAdapterPosition(it)
                    // Clicks that resolve to NO_POSITION are dropped. listener is read at click
                    // time, so it may be set after attach.
                    if (position != RecyclerView.NO_POSITION) listener?.onItemClick(recyclerView, it, position)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    fun setOnItemClickListener(listener: OnItemClickListener): RecyclerClickHelper {
        this.listener = listener
        return this
    }

    companion object {
        @JvmStatic
        fun attach(recyclerView: RecyclerView): RecyclerClickHelper = RecyclerClickHelper(recyclerView)
    }
}
