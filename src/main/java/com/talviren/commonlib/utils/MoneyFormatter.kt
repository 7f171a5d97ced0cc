package com.talviren.commonlib.utils

import java.math.BigDecimal
import java.math.RoundingMode

object MoneyFormatter {
    /** [value] with two decimals, "0.00" when it is missing. */
    fun format(value: Number?): String = format(value?.toString())

    /** [value] (a number as text) with two decimals; text that is not a number is returned as it is. */
    fun format(value: String?): String {
        if (value.isNullOrBlank()) return "0.00"
        return try {
            // HALF_UP on the exact decimal: 1.005 gives 1.01; toPlainString turns 1E+3 into
            // 1000.00, not exponent form.
            BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString()
        } catch (e: NumberFormatException) {
            value
        }
    }

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
