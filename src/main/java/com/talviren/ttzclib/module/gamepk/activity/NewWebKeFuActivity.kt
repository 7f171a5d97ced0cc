/*
 * Opens the customer service page in a WebView with JavaScript and DOM storage enabled. The
 * address comes from GameConfig.getKfUrl, and a null address loads an empty URL.
 */
package com.talviren.ttzclib.module.gamepk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import com.talviren.commonlib.base.BaseActivity
import com.talviren.ttzclib.R
import com.talviren.ttzclib.module.gamek3.banner.GameConfig
import kotlinx.android.synthetic.main.activity_k3_web.*

/** Customer service: the service page the K3 home data names (GameConfig.saveKfUrl). */
class NewWebKeFuActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_web)
        tvTitle.text = "在线客服"
        btnBack.setOnClickListener { finish() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, links the page opens load inside this WebView instead of being
        // handed to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(GameConfig.getKfUrl(this) ?: "")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NewWebKeFuActivity::class.java))
        }
    }
}
