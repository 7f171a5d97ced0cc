/*
 * Shows a payment page in a WebView. The page either comes from a url handed on by another
 * instance of this screen, or from a form posted from a PayTransfer plus UserSession credentials.
 * Every navigation goes through handleUrl: web links load in place, except JD pay pages, which
 * open in a new instance of this activity; other schemes are parsed as intents and launched in
 * outside apps. JavaScript alerts become toasts, and finish clears and destroys the WebView.
 */
package com.talviren.ssczlib.module.chongzhi.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.PayTransfer
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_activity_normal_pay.*
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * @Description: 充值界面 普通充值
 */
class NormalPayActivity : CZBaseActivity() {

    /**
     * Filled from the caller's "title" extra. It is not the screen heading, since showTitle gets a
     * fixed string; it is only passed on to a new instance and used in the install prompt toast.
     */
    private lateinit var title: String

    override fun getLayoutId(): Int {
        return R.layout.s_activity_normal_pay
    }

    override fun initViews() {
        title = intent.getStringExtra("title")
        showTitle("充值订单详情")

        // Must run before any load, so the client and JavaScript settings already apply to the
        // first page and its redirects.
        setupWebView()

        // A JD pay page handed on by handleUrl opens by its url, with no pay form to post.
        intent.getStringExtra("url")?.let { wvContent.loadUrl(it); return }

        // Only start() puts this extra, so the cast holds on the form path; the url path has
        // already returned.
        val payTransfer = intent.getSerializableExtra("payTransfer") as PayTransfer

        postPayForm(payTransfer)

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        wvContent.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Returning true means the WebView does not load the url itself; false lets it
                // load normally.
                if (handleUrl(view, url))
                    return true
                else
                    return super.shouldOverrideUrlLoading(view, url)
            }
        }

        with(wvContent.settings) {
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true // 缩放至屏幕的大小
            javaScriptEnabled = true
            allowFileAccess = true
            builtInZoomControls = true // 缩放按钮是否显示 并不能控制是否可以缩放
            setSupportZoom(true) // 启动缩放 能控制是否可以缩放
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 自适应
            cacheMode = WebSettings.LOAD_DEFAULT
        }

        wvContent.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar hides; any lower value shows it and sets its level.
                if (newProgress == 100) {
                    progressBar1.visibility = View.GONE//加载完网页进度条消失
                } else {
                    progressBar1.visibility = View.VISIBLE//开始加载网页时显示进度条
                    progressBar1.progress = newProgress//设置进度值
                }
            }

            // alert
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // With a null message the default alert handling runs; otherwise the text is shown
                // as a toast and no dialog appears.
                message?.let { ToastUtils.showShort(it) } ?: return super.onJsAlert(
                    view,
                    url,
                    message,
                    result
                )

                // Cancelling resolves the page's pending alert() call so its script goes on.
                result!!.cancel()
                return true
            }

        }

    }

    /**
     * 提交充值参数
     */
    private fun postPayForm(payTransfer: PayTransfer) {

        // Builds a form-encoded POST body. Text fields go through URLEncoder, so a bank of "a b"
        // becomes "a+b". Channel, showNum, time and userId are appended unencoded by toString.
        // isApp is always 1.
        val strInfo = StringBuilder()
        try {
            strInfo.run {
                append("url=")
                append(URLEncoder.encode(payTransfer.form.url, "UTF-8"))
                append("&")
                append("money=")
                append(URLEncoder.encode(payTransfer.form.money, "UTF-8"))
                append("&")
                append("channel=")
                append(payTransfer.form.channel.toString())
                append("&")
                append("showNum=")
                append(payTransfer.form.showNum.toString())
                append("&")
                append("time=")
                append(payTransfer.form.time.toString())
                append("&")
                append("bank=")
                append(URLEncoder.encode(payTransfer.form.bank, "UTF-8"))
                append("&")
                append("userId=")
                append(payTransfer.form.userId.toString())
                append("&")
                append("sign=")
                append(URLEncoder.encode(payTransfer.form.sign, "UTF-8"))
                append("&")
                append("type=")
                append(URLEncoder.encode(payTransfer.form.type, "UTF-8"))
                append("&")
                append("username=")
                append(URLEncoder.encode(UserSession.username, "UTF-8"))
                append("&")
                append("isApp=")
                append("1")
                append("&")
                append("sid=")
                append(URLEncoder.encode(UserSession.sid, "UTF-8"))
            }

        } catch (e: UnsupportedEncodingException) {
            // If encoding fails, the body is still posted with only the fields appended so far.
            e.printStackTrace()
        }

        // The body is posted to the fixed host joined with the PayTransfer's own path; toByteArray
        // encodes it as UTF-8.
        wvContent.postUrl("https://web.paysite.example" + payTransfer.url, strInfo.toString().toByteArray())


    }


    private fun handleUrl(view: WebView?, url: String): Boolean {
        // Web links stay inside the WebView unless they match the JD pay prefix.
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {

            if (url.startsWith("https://h5pay.jd.com/jdpay/")) {
                // The new instance takes the url path in initViews and keeps the same title for
                // its prompts.
                startActivity(Intent(this, NormalPayActivity::class.java).apply {
                    putExtra("url", url)
                    putExtra("title", title)
                })
                return true
            } else {
                return false
            }

        } else {
            // Any other scheme is read as an intent URI so that an installed app can take it.
            val intent: Intent
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            } catch (e: Exception) {
                val localizedMessage = e.localizedMessage

                Log.e("xhx", localizedMessage)
                // The missing app is found by matching the exception text; in that case the toast
                // asks the user to install the app named by title.
                if (localizedMessage.contains("No Activity found to handle Intent")) {
                    ToastUtils.showShort("请先安装" + title)
                }
                return false
            }

            // The BROWSABLE category and the cleared component and selector mean the link can only
            // reach activities that accept links from a browser, not a component named inside the
            // url.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            try {

                startActivity(intent)
                return true
            } catch (e: Exception) {
                val localizedMessage = e.localizedMessage

                Log.e("xhx", localizedMessage)
                // Same missing-app check as above, here for a launch that found no matching
                // activity.
                if (localizedMessage.contains("No Activity found to handle Intent")) {
                    ToastUtils.showShort("请先安装" + title)
                }
                return false
            }
        }

    }

    override fun finish() {
        // No page when CZBaseActivity closes the screen before its layout (no network).
        wvContent?.clearCache(true)
        wvContent?.destroy()
        super.finish()
    }

    companion object {

        /**
         * Entry point for the form path; handleUrl launches the url path instead.
         */
        fun start(context: Context, payTransfer: PayTransfer, title: String) {
            context.startActivity(Intent(context, NormalPayActivity::class.java).apply {
                putExtra("payTransfer", payTransfer)
                putExtra("title", title)
            })
        }

    }

}
