/*
 * Routes a page's file input to the hosting activity when it implements OnFileChooseListener and
 * returns that listener's answer; otherwise WebChromeClient's default handling applies.
 */
package com.talviren.commonlib.web

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Hands a page's file input to the activity when it implements [OnFileChooseListener]. */
open class FileChooserWebChromeClient(private val activity: Activity) : WebChromeClient() {

    interface OnFileChooseListener {
        fun onShowFileChooser(webView: WebView?, valueCallback: ValueCallback<Array<Uri>>?,
                              fileChooserParams: WebChromeClient.FileChooserParams?): Boolean
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                   fileChooserParams: FileChooserParams?): Boolean {
        // A listener that returns true takes on the callback and must call onReceiveValue on it,
        // passing null to cancel.
        val listener = activity as? OnFileChooseListener ?: return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
