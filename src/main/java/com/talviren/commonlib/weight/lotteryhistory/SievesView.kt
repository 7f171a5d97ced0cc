/*
 * Rebuilds the row as one 24dp dice image per result, each with a 4dp right margin.
 */
package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.talviren.commonlib.R
import com.talviren.commonlib.ext.DimenUtil

/** Dice results (1-6) as dice faces. */
class SievesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val faces = intArrayOf(R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3,
            R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6)

    fun setSievesNum(numbers: List<String>) {
        removeAllViews()
        val size = DimenUtil.dp(24)
        numbers.forEach {
            val face = ImageView(context)
            // Text that is not a number counts as 1, and values are clamped to 1..6. So "6" and
            // "9" both show the sixth face, and "0" shows the first.
            face.setImageResource(faces[((it.toIntOrNull() ?: 1) - 1).coerceIn(0, 5)])
            addView(face, LayoutParams(size, size).apply { rightMargin = DimenUtil.dp(4) })
        }
    }
}
