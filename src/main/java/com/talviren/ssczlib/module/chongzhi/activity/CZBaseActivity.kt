/*
 * Base screen for the recharge screens. onCreate builds nothing when the network is unavailable:
 * it shows a toast and finishes. Otherwise it sets the subclass layout, wires an optional back
 * button and then calls initViews, so subclasses can look up views from their layout inside
 * initViews. finish is overridden to hide the soft keyboard first.
 */
package com.talviren.ssczlib.module.chongzhi.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.NetworkUtils
import com.talviren.ssczlib.R

abstract class CZBaseActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showShort("当前网络不可用，请检查网络情况")
            this.finish()
            return
        }
        this.setContentView(this.getLayoutId())
        var iv: ImageView? = this.findViewById(R.id.ivBack007)
        iv?.setOnClickListener{v -> finish()}
        this.initViews()
    }

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    public fun showTitle(titleStr: String) {
        var tv: TextView? = this.findViewById(R.id.tvTitle007)
        tv?.text=titleStr
    }
    public override fun finish() {
        val manager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = this.getCurrentFocus()
        // The keyboard is hidden only when a focused view still has a window token. Otherwise
        // super.finish runs directly.
        if (manager.isActive && v != null && v.getWindowToken() != null) {
            manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }
        super.finish()
    }
}
