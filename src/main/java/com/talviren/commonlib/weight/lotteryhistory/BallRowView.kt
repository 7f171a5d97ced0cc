/*
 * Base of the draw rows: a horizontal, vertically centred LinearLayout that subclasses fill in
 * order with balls and signs. Each ball is a 24dp square TextView with 12sp text on a
 * GradientDrawable, either oval or a rectangle with 3dp corners. Balls and signs both keep a 4dp
 * right margin, so the items sit evenly spaced.
 */
package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.talviren.commonlib.ext.DimenUtil

/** A row of drawn numbers, each a small coloured circle or square with its number. */
abstract class BallRowView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Passing round = false gives the rounded square. The fill colour comes from the caller, and
     * the text colour defaults to white.
     */
    protected fun addBall(text: String, color: Int, round: Boolean = true, textColor: Int = Color.WHITE) {
        val size = DimenUtil.dp(24)
        val ball = TextView(context)
        ball.gravity = Gravity.CENTER
        ball.text = text
        ball.textSize = 12f
        ball.setTextColor(textColor)
        ball.background = GradientDrawable().apply {
            shape = if (round) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            if (!round) cornerRadius = DimenUtil.dp(3).toFloat()
            setColor(color)
        }
        addView(ball, LayoutParams(size, size).apply { rightMargin = DimenUtil.dp(4) })
    }

    /**
     * A sign is plain text sized to its content, such as the "+" before a special number.
     */
    protected fun addSign(text: String) {
        val sign = TextView(context)
        sign.text = text
        sign.setTextColor(Color.parseColor("#333333"))
        addView(sign, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { rightMargin = DimenUtil.dp(4) })
    }
}
