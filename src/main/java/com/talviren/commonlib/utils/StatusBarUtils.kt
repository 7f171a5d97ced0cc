/*
 * Colors the status bar by API level and pushes views down by the bar's height. On API 21+ it sets
 * the window's statusBarColor and lets content lay out under the bar. On API 19-20 it makes the
 * bar translucent and draws the color with a View added to the decor view under id
 * android.R.id.custom. On API 17-18 it only sets the layout flags. applyTopPadding is the matching
 * call for content that now sits under the bar, and both paths share getStatusBarHeight and
 * applyAlpha.
 */
package com.talviren.commonlib.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.FloatRange
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

@SuppressLint("ObsoleteSdkInt", "PrivateApi")
object StatusBarUtils {

    /**
     * With the defaults, 0xffffff has no alpha bits, so it counts as opaque white. Alpha 0 then
     * scales that to 0, giving a fully transparent 0x00ffffff.
     */
    fun setStatusBarColor(
            activity: Activity,
            @ColorInt color: Int = 0xffffff,
            @FloatRange(from = 0.0, to = 1.0) alpha: Float = 0f
    ) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0 api_21
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = applyAlpha(color, alpha)
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the status bar, which
            // is why views need applyTopPadding.
            window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //android 4.4 api_19
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addTintView(window.decorView as ViewGroup, color, alpha)
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //android 4.2 api_17
            window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    fun applyTopPadding(context: Context, vararg views: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        for (view in views) {
            val layoutParams = view.layoutParams
            val statusBarHeight = getStatusBarHeight(context)
            // Views with no layout params or a height of 0 are skipped. MATCH_PARENT and
            // WRAP_CONTENT heights are negative, so those views only get padding. Fixed heights
            // grow by the bar height so the content area keeps its size. Each call adds the offset
            // again.
            if (layoutParams != null && layoutParams.height != 0) {
                if (layoutParams.height > 0) layoutParams.height += statusBarHeight
                view.setPadding(
                        view.paddingLeft, view.paddingTop + statusBarHeight,
                        view.paddingRight, view.paddingBottom
                )
            }
        }
    }

    private fun addTintView(contentView: ViewGroup, @ColorInt color: Int,
                            @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarAlpha = applyAlpha(color, alpha)
            // The tint view is looked up by id, so repeated calls reuse one view. It is created
            // only for a non-transparent color, yet an existing view still takes a transparent
            // color.
            var statusBarView = contentView.findViewById<View>(android.R.id.custom)
            if (statusBarView == null && statusBarAlpha != 0) {
                statusBarView = View(contentView.context)
                statusBarView.id = android.R.id.custom
                contentView.addView(statusBarView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(contentView.context)))
            }
            statusBarView?.setBackgroundColor(statusBarAlpha)
        }
    }

    private fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        // Reads the platform's own status_bar_height dimension. If that identifier is missing, it
        // falls back to 24dp converted with the system display metrics, for example 72px at
        // density 3.0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        val limitHeight = 24f
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, limitHeight, metrics).toInt()
    }

    @ColorInt
    private fun applyAlpha(@ColorInt color: Int,
                           @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
        val alphaColor = color and 0x00ffffff
        // a color without alpha bits counts as fully opaque
        val colorAlpha = if (color and -0x1000000 == 0) 255 else color ushr 24
        val alphaValue = (colorAlpha * alpha).toInt()
        return alphaColor or (alphaValue shl 24)
    }

}
