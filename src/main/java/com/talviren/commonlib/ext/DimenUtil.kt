package com.talviren.commonlib.ext

import android.content.res.Resources

/**
 * Adding 0.5 rounds to nearest: 10 dp at density 1.5 gives 15 px.
 */
object DimenUtil {
    /** [dp] in pixels on this screen. */
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
