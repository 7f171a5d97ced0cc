/*
 * Replaces the row's contents with one round ball per number string, all with the same gray fill
 * and white text.
 */
package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** Drawn numbers as gray balls. */
class LotteryGrayBall @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BallRowView(context, attrs) {
    fun setLotteryBall(numbers: List<String>) {
        removeAllViews()
        numbers.forEach { addBall(it, Color.parseColor("#9E9E9E")) }
    }
}
