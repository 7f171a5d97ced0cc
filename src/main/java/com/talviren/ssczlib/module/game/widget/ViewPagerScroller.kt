package com.talviren.ssczlib.module.game.widget

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * Scroller for a ViewPager whose page changes all take the duration set here instead of the one
 * the pager asks for.
 */
class ViewPagerScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

    /**
     * Null until set, so the pager's own duration is used until then.
     */
    private var scrollDuration: Int? = null

    fun setScrollDuration(ms: Int) {
        scrollDuration = ms
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The value is in milliseconds and applies to every scroll the pager starts, swipes
        // settling included.
        super.startScroll(startX, startY, dx, dy, scrollDuration ?: duration)
    }
}
