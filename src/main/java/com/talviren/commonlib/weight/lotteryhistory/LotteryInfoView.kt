package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** The draw's description (和值, 大小, 单双 ...), items separated by spaces. */
class LotteryInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setLotteryInfo(info: List<String>?) {
        // Two spaces between items; null clears the text.
        text = info?.joinToString("  ") ?: ""
    }
}
