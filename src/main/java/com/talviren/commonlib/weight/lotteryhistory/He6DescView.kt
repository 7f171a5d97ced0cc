/*
 * Draws one row of short text items centred across the view, with a "+" in its own narrower slot
 * just before the seventh item. onMeasure fixes the height. onSizeChanged derives text size,
 * baseline and slot widths from that height and computes offsetX to centre the row. setHe6Desc
 * swaps the items and recentres. onDraw shifts the canvas by offsetX, then rightwards slot by
 * slot.
 */
package com.talviren.commonlib.weight.lotteryhistory

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.talviren.commonlib.ext.DimenUtil

class He6DescView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    // UI
    private val paint = Paint().apply {
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.parseColor("#333333")
    }

    private val paddingSmall = 10

    private val items: MutableList<String> = mutableListOf("1", "2", "3", "4", "5", "6", "7")
    /**
     * Width of the "+" slot before the seventh item; initMetrics sets it to half the view height.
     */
    private var itemWidth = 0
    private var itemMaginWidth = 0 //每个开奖号码占的宽度

    // Size
    private var baselineY = 0f//绘制时y轴
    private var offsetX = 0f

    /**
     * 和值描述
     */
    fun setHe6Desc(sumDesc: List<String>) {
        items.clear()
        items.addAll(sumDesc)
        // The row is centred again for the new item count.
        val contentWidth = itemWidth + items.size * itemMaginWidth + (items.size - 1) * paddingSmall
        // Example: height 50 and seven items give 25 + 7*50 + 6*10 = 435, so a 500-wide view gets
        // offsetX 32.5.
        offsetX = (measuredWidth - contentWidth) / 2f
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initMetrics()

        val contentWidth = itemWidth + items.size * itemMaginWidth + (items.size - 1) * paddingSmall
        offsetX = (measuredWidth - contentWidth) / 2f
    }

    private fun initMetrics() {
        // Metrics are computed only on the first size change; later size changes keep the values
        // from the first height.
        if (baselineY != 0f) return

        // 文字大小取高度的一半，基线使文字在垂直方向居中
        val height = measuredHeight
        paint.textSize = height / 2f
        val fontMetrics = paint.fontMetrics
        // shr 1 halves as an integer, so an odd height such as 51 gives 25.
        baselineY = (height shr 1) - fontMetrics.top / 2 - fontMetrics.bottom
        itemMaginWidth = height
        itemWidth = height / 2
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = measureHeight(heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, height)
    }

    private fun measureHeight(heightMeasureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val specSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // AT_MOST and UNSPECIFIED both fall back to DimenUtil.dp(25).
        return if (specMode == View.MeasureSpec.EXACTLY) specSize else DimenUtil.dp(25)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(offsetX, 0f)
        items.forEachIndexed { index, item ->
            if (index == 6) {
                canvas.drawText("+", itemWidth.toFloat() / 2, baselineY, paint)
                // Translations add up, so each item's x is the sum of all earlier slot widths and
                // paddings; with height 50, item 0 centres at 25 and item 1 at 85 past offsetX.
                canvas.translate((itemWidth + paddingSmall).toFloat(), 0f)
            }
            canvas.drawText(item, itemMaginWidth / 2f, baselineY, paint)
            canvas.translate((itemMaginWidth + paddingSmall).toFloat(), 0f)
        }
    }

}
