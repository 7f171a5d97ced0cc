/*
 * Shows the rules web page for one lottery type in an AgentWeb view placed in the layout's
 * container. It also forwards the activity's pause, resume and destroy calls to that view's
 * lifecycle.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.just.agentweb.AgentWeb
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.NetworkUtils
import com.talviren.commonlib.weight.TitleMenuDialog
import com.talviren.ssczlib.R

class GameRulesActivity : BaseActivity() {

    private val webClient = WebClient()
    private var agentWeb: AgentWeb? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_game_rules)

        // Without a type extra, the page is requested with an empty lottery_type.
        val type = intent?.getStringExtra("type") ?: ""
        loadUrl("http://web.rules.example/?a=rule&lottery_type=$type")
    }

    private fun loadUrl(url: String) {
        // Layout params of -1 by -1 are MATCH_PARENT, so the web view fills the container both
        // ways.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.webViewContainer), ViewGroup.LayoutParams(-1, -1))
            .useDefaultIndicator(Color.parseColor("#ffde58"), 2) // 指示器颜色配置
            .setWebViewClient(webClient)
            .createAgentWeb()
            .ready()
            .go(url)
        val webView = agentWeb!!.webCreator.webView
        webView.overScrollMode = WebView.OVER_SCROLL_NEVER
        // 无网络时优先使用缓存
        val settings = webView.settings
        // When offline, cached content is used even if stale, with the network as fallback; when
        // online, normal cache rules apply.
        settings.cacheMode = if (!NetworkUtils.isNetworkAvailable()) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_DEFAULT
    }

    /**
     * The web view is paused before the activity's own pause runs.
     */
    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun titleRightBtnClick(view: View) {
        TitleMenuDialog(this, false).show()
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, GameRulesActivity::class.java))
        }

        /**
         * game becomes the lottery_type query parameter of the rules URL.
         */
        fun startForType(context: Context, game: String) {
            context.startActivity(Intent(context, GameRulesActivity::class.java).apply {
                putExtra("type", game)
            })
        }
    }
}
