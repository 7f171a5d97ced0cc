/*
 * Loads the URL from the "url" extra into this screen's WebView under a fixed title; a missing
 * extra loads an empty URL. The back button finishes the screen.
 */
package com.talviren.ttzclib.module.gamepk.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.talviren.commonlib.base.BaseActivity
import com.talviren.ttzclib.R
import kotlinx.android.synthetic.main.activity_k3_web.*

/** A banner slide's page: the String extra "url". */
class DiscountDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_web)
        tvTitle.text = "优惠详情"
        btnBack.setOnClickListener { finish() }
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
