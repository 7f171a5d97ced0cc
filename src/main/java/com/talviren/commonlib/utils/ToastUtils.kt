/*
 * Shows messages through two reused Toast instances, one short and one long. Each is built lazily
 * on first use with App.context, centered, with a custom background and white 14sp centered text.
 * Every show call sets the text on that same object and shows it again.
 */
package com.talviren.commonlib.utils

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.talviren.commonlib.R
import com.talviren.commonlib.base.App

@SuppressLint("ShowToast")
object ToastUtils {

    /**
     * JvmName gives the lazy getters distinct JVM names. Otherwise they would clash with the
     * private getShortToast and getLongToast methods, which have the same signature.
     */
    @get:JvmName("shortToastInstance") private val shortToast by lazy { ShortToast.createShortToast() }

    @get:JvmName("longToastInstance") private val longToast by lazy { LongToast.createLongToast() }

    fun showShort(content: String?) {
        getShortToast().setText(content)
        getShortToast().show()
    }

    fun showLong(content: String?) {
        getLongToast().setText(content)
        getLongToast().show()
    }

    private fun getShortToast(): Toast {
        return shortToast
    }

    private fun getLongToast(): Toast {
        return longToast
    }

    private object ShortToast {
        fun createShortToast(): Toast {
            @SuppressLint("ShowToast")
            val mToast = Toast.makeText(App.context, "", Toast.LENGTH_SHORT)
            mToast.setGravity(Gravity.CENTER, 0, 0)
            mToast.view.setBackgroundResource(R.drawable.toast_bg)
            val tvMsg = mToast.view.findViewById<TextView>(android.R.id.message)
            tvMsg.textSize = 14F
            tvMsg.gravity = Gravity.CENTER
            tvMsg.setTextColor(ContextCompat.getColor(tvMsg.context, android.R.color.white))
            return mToast
        }
    }

    /**
     * LongToast mirrors ShortToast except for LENGTH_LONG, so any styling change must be made in
     * both.
     */
    private object LongToast {
        fun createLongToast(): Toast {
            @SuppressLint("ShowToast")
            val mToast = Toast.makeText(App.context, "", Toast.LENGTH_LONG)
            mToast.setGravity(Gravity.CENTER, 0, 0)
            mToast.view.setBackgroundResource(R.drawable.toast_bg)
            val tvMsg = mToast.view.findViewById<TextView>(android.R.id.message)
            tvMsg.textSize = 14F
            tvMsg.gravity = Gravity.CENTER
            tvMsg.setTextColor(ContextCompat.getColor(tvMsg.context, android.R.color.white))
            return mToast
        }
    }

}
