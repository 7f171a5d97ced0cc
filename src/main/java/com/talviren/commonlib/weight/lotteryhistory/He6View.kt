/*
 * Rebuilds the row from a list of number strings, colouring each ball by which set holds its
 * number.
 */
package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** 六合彩 numbers in their wave colours (红/蓝/绿波), the 7th (特码) after a "+". */
class He6View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BallRowView(context, attrs) {
    private val red = setOf(1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46)
    private val blue = setOf(3, 4, 9, 10, 14, 15, 20, 25, 26, 31, 36, 37, 41, 42, 47, 48)

    fun setHe6Num(numbers: List<String>) {
        removeAllViews()
        // The seventh entry, at index 6, gets a "+" sign before its ball.
        numbers.forEachIndexed { index, number ->
            if (index == 6) addSign("+")
            // Text that is not a number becomes 0, which is in neither set and takes the third
            // colour. For example, "07" parses to 7, which is in the red set.
            val n = number.toIntOrNull() ?: 0
            val color = when (n) {
                in red -> "#E53935"
                in blue -> "#1E88E5"
                else -> "#43A047"
            }
            addBall(number, Color.parseColor(color))
        }
    }
}
