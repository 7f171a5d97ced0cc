/*
 * Lets the user drag this layout's first child up and down inside the layout's free space and, on
 * release, keeps it moving with a Scroller-driven fling. A touch down outside that child is
 * refused in dispatchTouchEvent, so only touches on the child reach onTouchEvent. There each move
 * turns finger travel into a clamped scrollTo and records a velocity, and ACTION_UP or
 * ACTION_CANCEL starts a fling whose length comes from that velocity. computeScroll then advances
 * the fling frame by frame and stops it at either bound. A release close to where the finger went
 * down on the child also fires OnTapListener.onTap.
 */
package com.talviren.ssczlib.module.game.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Scroller
import kotlin.math.sqrt

/**
 * 自定义滚动视图,上下滑动松手后带惯性滚动效果
 */
class CusScrollerView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Built on first use with the view's context; it holds the fling state that animateScroll
     * starts and computeScroll reads each frame.
     */
    private val mScroller: Scroller by lazy { Scroller(context) }

    /**
     * Holds the negated scrollY from the latest touch down or fling frame; a drag sets scrollY to
     * -mStartY minus the finger travel since the down.
     */
    var mStartY: Float = 0f
    private var mDeltaY: Float = 0f
    private var mTouchStartY: Float = 0f
    private var mDragging: Boolean = false
    private var mLastY: Float = 0f
    private var mLastTime: Long = 0
    private var mMovingUp: Boolean = false
    private var mVelocity: Float = 0f
    private var mDownX: Float = 0f
    private var mDownY: Float = 0f
    /**
     * Used as the upper bound -mMaxScroll; it is private and nothing here assigns it, so it stays
     * 0 and scrollY never rises above 0.
     */
    private var mMaxScroll: Int = 0
    private var mLastScrollY: Int = 0
    private var mListener: OnTapListener? = null
    /**
     * Fling length in milliseconds; it also scales the fling distance on release.
     */
    private var mDuration = 1500

    fun getListener(): OnTapListener? {
        return mListener
    }

    fun setListener(listener: OnTapListener?) {
        this.mListener = listener
    }

    interface OnTapListener {
        fun onTap()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning false for a down compares screen coordinates with the child's screen box, and
        // the view then gets no further events of that gesture, so touches beside the child reach
        // views below; with no child, every down is refused.
        if (ev.action == MotionEvent.ACTION_DOWN && !isPointInView(getChildAt(0),
                        ev.rawX.toInt(), ev.rawY.toInt())) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDragging = true
                mTouchStartY = event.y
                // Always 0 here, because mTouchStartY was just set to the same y.
                mDeltaY = event.y - mTouchStartY
                // A touch during a fling stops it where it is, so the drag continues from the
                // current offset.
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                }
                mDownX = event.x
                mDownY = event.y
                mStartY = (-scrollY).toFloat()
            }

            MotionEvent.ACTION_MOVE -> {
                mDeltaY = event.y - mTouchStartY
                // Keeps scrollY between -(height - child height) and -mMaxScroll (0); e.g. height
                // 1000, child 400, start scrollY -100, finger 200 down gives -300, while 600 down
                // would give -700 and is held at -600.
                scrollTo(0, if (-mStartY - mDeltaY >= -mMaxScroll)
                    -mMaxScroll
                else
                    if (Math.abs(-mStartY - mDeltaY) >= height - getChildAt(0).height)
                        -(height - getChildAt(0).height)
                    else (-mStartY - mDeltaY).toInt())

                val y = event.y
                val currentTime = System.currentTimeMillis()
                // Velocity is in pixels per millisecond and is positive when the finger moves
                // down. Two moves within one millisecond keep the last velocity.
                if (currentTime > mLastTime) mVelocity = (y - mLastY) / (currentTime - mLastTime)
                mMovingUp = y <= mLastY
                mLastY = y
                mLastTime = currentTime
            }


            // 松手后按速率乘以时长的 0.2 倍作为惯性滚动距离
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Compute the distance to animate
                val distance = (mVelocity * mDuration * 0.2).toFloat()
                mStartY = (-scrollY).toFloat() - 0
                mDragging = false
                mLastScrollY = scrollY
                // Velocity is in px/ms, so distance is velocity × 1500 × 0.2; e.g. 2 px/ms
                // downward gives 600, and scrollY animates by -600 so the content keeps following
                // the finger.
                animateScroll((-distance).toInt(), mDuration)
            }
        }
        if (event.action == MotionEvent.ACTION_UP) {
            // A release counts as a tap only on the child and within 15 px of the down point, e.g.
            // down (100,200) and up (109,212) is exactly 15; the fling above is still started.
            if (isPointInView(getChildAt(0), event.rawX.toInt(), event.rawY.toInt()) && distance(mDownX, mDownY, event.x, event.y) <= 15) {
                mListener?.onTap()
            }
            return true
        } else return true
    }

    override fun computeScroll() {
        super.computeScroll()
        // Runs on each draw while the Scroller is active; the bounds are checked against the
        // scrollY reached so far, so the frame that crosses a bound is applied and the next frame
        // snaps back and aborts.
        if (mScroller.computeScrollOffset()) {
            mStartY = (-mScroller.currY).toFloat()
            if (scrollY >= -mMaxScroll) {
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                    scrollTo(0, -mMaxScroll)
                }
            } else if (Math.abs(scrollY) >= height - getChildAt(0).height) {
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                    scrollTo(0, getChildAt(0).height - height)
                }
            } else {
                scrollTo(mScroller.currX, mScroller.currY)
            }
            // Schedules another draw so computeScroll keeps stepping until computeScrollOffset
            // returns false.
            postInvalidate()
        }
    }

    /**
     * 滚动动画
     */
    private fun animateScroll(dy: Int, duration: Int) {
        // The fling starts at the current scrollY and moves it by dy over duration ms; invalidate
        // makes the first computeScroll run.
        mScroller.startScroll(0, scrollY, 0, dy, duration)
        invalidate()
    }

    //判断触摸的点是否在视图内
    private fun isPointInView(view: View?, x: Int, y: Int): Boolean {
        if (view == null) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        // Edges are inclusive, using the measured size from the child's on-screen top-left.
        if (y in top..bottom && x >= left && x <= right) {
            return true
        }
        return false
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }

    companion object

}
