/*
 * Lets the first child be dragged around inside this layout by scrolling the layout's content
 * rather than moving the child. A gesture must begin on the child, or dispatchTouchEvent drops it.
 * onTouchEvent turns each move into a scrollTo offset measured from the offset saved at the last
 * up or cancel, clamped so the child stays within the bounds. When the finger lifts on the child
 * within DIS pixels of where it went down, the event counts as a tap and goes to listener.
 * computeScroll follows a running scroller, clamped vertically, and keeps mStartY in step with it.
 */
package com.talviren.commonlib.weight.dragview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Scroller

/**
 * Layout whose first child can be dragged within the layout bounds; a short tap on the child
 * is reported through [ClickListener].
 */
class DragView : LinearLayout {
    /**
     * Offset where the last drag came to rest, stored as the negated scrollX and scrollY so that
     * move handling can add the finger delta to it directly.
     */
    var mStartX: Float = 0f
    var mStartY: Float = 0f
    var diffy: Float = 0f
    var diffx: Float = 0f
    var thisStartY: Float = 0f
    var thisStartX: Float = 0f
    var touching: Boolean = false
    var lastTouchY: Float = 0f
    var lastTouchYTime: Long = 0
    var up: Boolean = false
    var v: Float = 0f
    var time: Int = 1500
    var touchDownX: Float = 0f
    var touchDownY: Float = 0f
    var lastScrollY: Int = 0
    var listener:ClickListener? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Created lazily, on the first touch or the first computeScroll call.
     */
    private val scrollerHolder:Lazy<Scroller> = lazy {
        val scroller = Scroller(context)

        scroller.setFriction(5f)
        scroller
    }
    private val mScroller:Scroller by scrollerHolder

    interface ClickListener{
        fun click()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    private var enabled = true
    val DIS = 15

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning false for a DOWN outside the child means this view gets none of that gesture's
        // later events, so those touches can reach views behind it.
        if (ev.action == MotionEvent.ACTION_DOWN &&
                !isTouchInside(this.getChildAt(0), ev.rawX.toInt(), ev.rawY.toInt())) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action: Int = event.action
        logMessage("CusScrollerView onTouchEvent " + action + " ")

        when(action){
            MotionEvent.ACTION_DOWN -> {
                touching = true
                thisStartY = event.y
                thisStartX = event.x
                // Stops a running scroll so that the new drag does not fight the animation.
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                }
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_MOVE ->{
                logMessage("ACTION_MOVE onTouchEvent " + action + " ")

                diffy = event.y - thisStartY
                diffx = event.x - thisStartX
                // Scrolling is negative when the child moves down or right. With height 1000 and
                // child height 200, the range is 0 to -800; resting at scrollY -100 (mStartY 100)
                // and dragging 50 down gives finalY -150.
                val finalY: Float = -mStartY - diffy
                var finalX: Int = (-mStartX - diffx).toInt()
                val scrollY: Int
                scrollY =
                    if (finalY >= 0 ) {
                        0
                    } else if (Math.abs(finalY) >= this.height - this.getChildAt(0).height) {
                        -(this.height - this.getChildAt(0).height)
                    } else {
                        (-mStartY - diffy).toInt()
                    }
                // Horizontal clamp mirrors the vertical one, keeping finalX between 0 and -(width
                // - child width).
                if(finalX >= 0) finalX = 0
                else if(Math.abs(finalX) >= this.width - this.getChildAt(0).width){
                    finalX = -(this.width - this.getChildAt(0).width)
                }
                this.scrollTo(finalX, scrollY)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Saving the resting offset here lets the next drag continue from it instead of
                // jumping back.
                mStartX = -this.scrollX.toFloat()
                mStartY = -this.scrollY.toFloat()
                touching = false
                lastScrollY = this.scrollY
            }
        }

        // Positions are compared in view coordinates: a drift of 9 by 12 pixels is 15, exactly
        // DIS, so it still counts as a tap.
        if(action == MotionEvent.ACTION_UP && isTouchInside(this.getChildAt(0), event.rawX.toInt(), event.rawY.toInt())  && distanceBetween(touchDownX, touchDownY, event.x, event.y) <= DIS) {
            listener?.click()
        }

        // Always consuming the event keeps the MOVE and UP events of the gesture coming to this
        // view.
        return true
    }

    override fun computeScroll() {
        super.computeScroll()
        // Only the vertical start is synced from the scroller; mStartX is left unchanged.
        if (mScroller.computeScrollOffset()) {
            mStartY = -mScroller.currY.toFloat()
            if (this.scrollY >= 0  ) {
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                    // Snapping to (0, 0) resets the horizontal offset as well as the vertical one.
                    scrollTo(0, 0)
                }
            } else if (Math.abs(this.scrollY) >= this.height - this.getChildAt(0).height) {
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                    scrollTo(0, this.getChildAt(0).height - this.height)
                }

            } else {
                scrollTo(mScroller.currX, mScroller.currY)
            }

            postInvalidate()
        }
    }


    private fun isTouchInside(view: View?, x: Int, y: Int): Boolean {
        if (view == null) {
            return false
        }

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]  //x
        val top = location[1]   //y
        val right = left + view.measuredWidth   //x+width
        val bottom = top + view.measuredHeight  //y+height

        // The bounds are inclusive and in screen coordinates, which is why callers pass rawX and
        // rawY; measured size is used, so a view not yet measured has zero extent.
        return !(top > y || bottom < y || left > x || right < x)
    }

    fun logMessage(meg:String){
        Log.e("=======",meg)
        return
    }

    fun distanceBetween (x1:Float, y1:Float, x2:Float, y2:Float):Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return Math.sqrt((dx*dx+dy*dy).toDouble()).toFloat()
    }
}
