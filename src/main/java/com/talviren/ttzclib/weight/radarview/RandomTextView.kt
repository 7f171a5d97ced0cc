/*
 * Each start call adds another dot TextView at random margins inside the frame. Dots build up
 * until removeAllViews clears them.
 */
package com.talviren.ttzclib.weight.radarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import java.util.Random

/** Shows a blip at a random place each time start() is called; removeAllViews clears them. */
class RandomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val random = Random()

    fun start() {
        val blip = TextView(context)
        blip.text = "●"
        blip.setTextColor(Color.parseColor("#8BC34A"))
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // max(1, …) keeps nextInt's bound positive when the view is 40 px or narrower, such as a
        // width of 0 before layout; the dot then sits at margin 0.
        params.leftMargin = random.nextInt(Math.max(1, width - 40))
        params.topMargin = random.nextInt(Math.max(1, height - 40))
        addView(blip, params)
    }
}
