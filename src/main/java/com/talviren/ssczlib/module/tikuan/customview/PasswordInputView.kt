/*
 * EditText for a six-character password that draws its own content: six outlined boxes across its
 * width and one dot for each typed character. The input is capped at six characters, and the
 * cursor and background are turned off.
 */
package com.talviren.ssczlib.module.tikuan.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText

/**
 * EditText for the 6-character withdrawal password: draws six boxes and a dot in each box that
 * holds a character; the characters themselves are never shown.
 */
class PasswordInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : EditText(context, attrs) {

    private val cells = 6
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.parseColor("#DDDDDD")
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#333333") }

    init {
        // The length filter keeps the text at most six characters, so there is never more than one
        // dot per box.
        filters = arrayOf(InputFilter.LengthFilter(cells))
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        isCursorVisible = false
        background = null
    }

    /**
     * super.onDraw is not called, so the typed text is never drawn; only the boxes and dots
     * appear.
     */
    override fun onDraw(canvas: Canvas) {
        // The width is split evenly; for example, a width of 600 gives boxes 100 wide.
        val w = width / cells.toFloat()
        val h = height.toFloat()
        for (i in 0 until cells) {
            // Each box is inset by 1 px so the 2 px strokes stay inside the view.
            canvas.drawRect(i * w + 1, 1f, (i + 1) * w - 1, h - 1, boxPaint)
        }
        for (i in 0 until Math.min(length(), cells)) {
            // Radius is min(w, h) / 8; for example, with w = 100 and h = 80, dots of radius 10 sit
            // at the box centres 50, 150 and so on.
            canvas.drawCircle(i * w + w / 2, h / 2, Math.min(w, h) / 8, dotPaint)
        }
    }
}
