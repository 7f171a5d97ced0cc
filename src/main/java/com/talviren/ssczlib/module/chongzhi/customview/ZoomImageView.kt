package com.talviren.ssczlib.module.chongzhi.customview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * ImageView that zooms with two fingers (1x to 4x of the fitted size), pans with one finger while
 * zoomed, goes back to the fitted size on a double tap, and reports a single tap outside the
 * drawn image to its OnClickOutListener.
 */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ImageView(context, attrs) {

    interface OnClickOutListener {
        fun onClickOut()
    }

    private var onClickOutListener: OnClickOutListener? = null
    private val zoomMatrix = Matrix()
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The first pinch switches to MATRIX, starting from the matrix the fitted scale type
            // produced, so the image does not jump. zoom counts from that fitted size.
            if (scaleType != ScaleType.MATRIX) {
                zoomMatrix.set(imageMatrix)
                zoom = 1f
                scaleType = ScaleType.MATRIX
            }
            // The total zoom is clamped to 1..4 and only the remaining step is applied. For
            // example, at zoom 3.5 a pinch factor of 1.5 is cut to 4/3.5.
            val factor = Math.max(1f, Math.min(4f, zoom * detector.scaleFactor)) / zoom
            zoom *= factor
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            imageMatrix = zoomMatrix
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (!imageBounds().contains(e.x, e.y)) onClickOutListener?.onClickOut()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Double tap leaves MATRIX mode, so the fitted layout returns. The next pinch starts
            // over at 1x from the new fitted matrix.
            scaleType = ScaleType.FIT_CENTER
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // Panning works only while zoomed. Returning false leaves the scroll unconsumed.
            if (scaleType != ScaleType.MATRIX) return false
            zoomMatrix.postTranslate(-dx, -dy)
            imageMatrix = zoomMatrix
            return true
        }
    })

    fun setOnClickOutListner(listener: OnClickOutListener) {
        onClickOutListener = listener
    }

    /** Where the drawable is drawn, in view coordinates; empty when there is no image. */
    private fun imageBounds(): RectF {
        val d = drawable ?: return RectF()
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix.mapRect(rect)
        // imageMatrix maps into the content area, so the padding is added to get view coordinates.
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        return rect
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Taps and pans are skipped during a pinch, so pinching fingers neither pan nor count as a
        // tap.
        if (!scaleDetector.isInProgress) tapDetector.onTouchEvent(event)
        // Every touch is consumed here and super.onTouchEvent is never called, so a click listener
        // set on this view never fires.
        return true
    }
}
