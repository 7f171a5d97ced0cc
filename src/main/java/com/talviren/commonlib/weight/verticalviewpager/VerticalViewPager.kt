/*
 * Pages ViewPager vertically. A transformer moves each page from a horizontal offset to a vertical
 * one, and touch x and y are swapped, scaled to the view size, before ViewPager reads them.
 */
package com.talviren.commonlib.weight.verticalviewpager

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A ViewPager that pages up and down: pages are turned on their side and touches are swapped x <-> y. */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    init {
        setPageTransformer(true) { page: View, position: Float ->
            page.alpha = if (position < -1 || position > 1) 0f else 1f
            // -width * position cancels the horizontal slide, and position * height places the
            // page above or below instead.
            page.translationX = page.width * -position
            page.translationY = position * page.height
        }
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun swap(event: MotionEvent): MotionEvent {
        event.setLocation(event.y / height * width, event.x / width * height)
        return event
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swap(ev))
        // swap is its own inverse, so children get the original coordinates. In a 1080x1920 view,
        // (0, 1920) becomes (1080, 0), then (0, 1920) again.
        swap(ev)
        return intercepted
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = super.onTouchEvent(swap(ev))
}
