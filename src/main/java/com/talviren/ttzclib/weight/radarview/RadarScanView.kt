/*
 * Draws three concentric circles and, while running, a 40 degree wedge. A Runnable on the view's
 * own queue advances the wedge 6 degrees every 40 ms. start posts the tick once, and the tick
 * reposts itself while running is true; stop and detaching from the window remove it.
 */
package com.talviren.ttzclib.weight.radarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Radar circles with a sweeping line that turns between start() and stop(). */
class RadarScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.parseColor("#8BC34A"); strokeWidth = 2f }
    private val sweepPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#668BC34A") }
    private var angle = 0f
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // At 6 degrees per 40 ms tick the wedge turns 150 degrees a second, a full turn in 2.4
            // s. The modulo keeps angle within 0 to 354.
            angle = (angle + 6) % 360
            invalidate()
            if (running) postDelayed(this, 40)
        }
    }

    fun start() {
        if (!running) {
            running = true
            post(tick)
        }
    }

    fun stop() {
        running = false
        removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Inset 2 px so the outer stroke stays inside the view. On a 300 by 200 view, r is 98 and
        // the circles have radii of about 32.7, 65.3 and 98.
        val r = Math.min(cx, cy) - 2
        for (i in 1..3) canvas.drawCircle(cx, cy, r * i / 3, circlePaint)
        if (running) canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 40f, true, sweepPaint)
    }
}
