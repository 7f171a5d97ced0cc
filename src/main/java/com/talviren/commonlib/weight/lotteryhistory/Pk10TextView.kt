/*
 * Rebuilds the row as rounded squares, one per number, each coloured by its number.
 */
package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** PK10 car numbers 1-10 as squares, one colour per number. */
class Pk10TextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BallRowView(context, attrs) {
    private val colors = arrayOf("#E6DE00", "#0092DD", "#4B4B4B", "#FF7600", "#17E2E5",
            "#5234FF", "#BFBFBF", "#FF2600", "#780B00", "#07BF00")

    fun setPkText(numbers: List<String>) {
        removeAllViews()
        numbers.forEach {
            val n = it.toIntOrNull() ?: 0
            // A number n maps to colour index n - 1, clamped to 0..9: "3" takes index 2, "12"
            // takes index 9, and "0" or a non-number takes index 0.
            addBall(it, Color.parseColor(colors[(n - 1).coerceIn(0, 9)]), round = false)
        }
    }
}
