package com.talviren.ssczlib.module.usercenter.activity

import android.webkit.WebViewClient

/**
 * WebView client of the rules page: links open inside the same web view.
 */
class WebClient : WebViewClient()
