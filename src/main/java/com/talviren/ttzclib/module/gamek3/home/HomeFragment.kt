/*
 * Builds the home screen: a banner, a notice line, two lottery grids and a board-game grid, all
 * filled from one K3HomeResponce. The response is first read from a local JSON cache, or from a
 * bundled asset when no cache exists, and is then requested over the network. A network result
 * replaces what is on screen and is written back to the cache. showHome is the only place that
 * maps a response onto the views and onto the three lists shared with the adapters, so the
 * adapters must exist before it runs. Lifecycle callbacks keep visibility flags that decide
 * whether a network result is used. CountdownTimer listeners are registered only between onStart
 * and onStop.
 */
package com.talviren.ttzclib.module.gamek3.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.FragmentEvent
import com.talviren.commonlib.base.App
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.CacheUtils
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3HomeResponce
import com.talviren.ttzclib.entity.gamek3.LotteryGameBean
import com.talviren.ttzclib.image.GlideHelper
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.module.extension.ExtensionActivity
import com.talviren.ttzclib.module.gamek3.activity.GameK3Activity
import com.talviren.ttzclib.module.gamek3.adapter.LotteryAdapter
import com.talviren.ttzclib.module.gamek3.adapter.LotteryTypeAdapter
import com.talviren.ttzclib.module.gamek3.api.HomeService
import com.talviren.ttzclib.module.gamek3.banner.BannerImageLoader
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer
import com.talviren.ttzclib.module.gamek3.banner.GameConfig
import com.talviren.ttzclib.module.gamepk.activity.AppDownloadActivity
import com.talviren.ssczlib.module.homepage.activity.DiscountActivity
import com.talviren.ttzclib.module.gamepk.activity.DiscountDetailActivity
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.module.usercenter.activity.SignUpActivity
import com.talviren.ttzclib.module.usercenter.activity.UpdateUserThumbActivity
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import kotlinx.android.synthetic.main.frag_k3_home.*
import kotlin.concurrent.thread

/**
 * 首页。
 *
 * 先用本地缓存展示数据，再请求接口刷新。
 */
class HomeFragment : BaseFragment() {
    /**
     * One throttle shared by every click handler and the banner listener. A tap acts only if more
     * than GameConfig.requestIntervalMs have passed since the last tap on any of these views.
     * Every tap stores its time here, whether it acted or not, so a run of fast taps keeps
     * extending the quiet window.
     */
    var lastClickTime: Long = 0
    /**
     * Set only at the end of onViewCreated, after the adapters are built. onHiddenChanged checks
     * it so it never touches views or adapters before they exist.
     */
    private var viewCreated = false            // 视图是否已创建
    /**
     * True from onResume until onPause. requestHome drops any result that arrives while this is
     * false.
     */
    var pageVisible = false                    // 页面是否在前台
        private set
    /**
     * Once set, onHiddenChanged stops re-requesting the home data each time the page is shown
     * again.
     */
    var hasLottery = false                     // 首页接口是否已返回过彩种数据
    /**
     * Mirrors the last value passed to onHiddenChanged and is read through isHiddenState.
     */
    private var hiddenState = false            // 是否被隐藏

    /**
     * Banner auto-scroll delay passed to setDelayTime in setupBanner.
     */
    private val interval = 5000
    lateinit var rootActivity: Activity

    lateinit var gameAdapter: LotteryAdapter           // 非快三彩种（首位为推广项）
    lateinit var k3Adapter: LotteryAdapter             // 快三
    lateinit var qpAdapter: LotteryTypeAdapter         // 棋牌（我的游戏）

    /**
     * Backing list of gameAdapter. After showHome handles non-empty lottery data, index 0 always
     * holds the publicity entry, and the item click handler relies on that position.
     */
    private val lotteryList: ArrayList<K3HomeResponce.LotteryBean> = ArrayList()
    private val k3LotteryList: ArrayList<K3HomeResponce.LotteryBean> = ArrayList()
    /**
     * Backing list of qpAdapter. Whenever showHome fills it, it ends with one empty
     * LotteryGameBean.
     */
    private val qpGameList: ArrayList<LotteryGameBean> = ArrayList()

    private val imageViews: ArrayList<ImageView> = ArrayList()
    var androidUrl: String = ""
        private set
    private val loginRequestKey = "request_login"

    /**
     * Registered in onStart and removed in onStop. It writes the formatted balance only while a
     * user is logged in and the fragment is attached.
     */
    private val balanceListener = object : CountdownTimer.BalanceListener {
        override fun onBalanceChanged(balance: Double) {
            if (UserSession.isLoggedIn && !isDetached) {
                tvBalance.text = MoneyFormatter.format(balance)
                GameConfig.checkString("=====balanceChangeListener=======")
            }
        }
    }

    /**
     * On a maintenance callback the user is logged out, and the header is switched to its
     * logged-out layout.
     */
    private val maintenanceListener = object : CountdownTimer.MaintenanceListener {
        override fun onMaintenance() {
            UserSession.logout()
            refreshLoginState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set here, before onViewCreated, because onViewCreated uses it for the layout managers
        // and adapters.
        rootActivity = activity as Activity
        return inflater.inflate(R.layout.frag_k3_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvtitle.text = App.instance.getConfig().appName
        bindClicks()

        //彩种
        recyclerViewGame1.layoutManager = GridLayoutManager(rootActivity, 2)
        gameAdapter = LotteryAdapter(rootActivity, lotteryList, true)
        recyclerViewGame1.adapter = gameAdapter
        gameAdapter.setOnItemClickListener(object : LotteryAdapter.ItemClickListener {
            override fun onItemClick(item: K3HomeResponce.LotteryBean, position: Int) {
                context?.let {
                    // Position 0 is the publicity entry built by toLotteryBean, not a real
                    // lottery. It opens ExtensionActivity for a logged-in user and the login
                    // screen otherwise.
                    if (position == 0) {
                        if (UserSession.isLoggedIn) {
                            it.startActivity(Intent(it, ExtensionActivity::class.java))
                        } else {
                            LoginActivity.startActivity(it)
                        }
                    } else {
                        GameK3Activity.start(it, item.id, item.type, item.title)
                    }
                }

            }
        })
        recyclerViewGame1.isNestedScrollingEnabled = false

        //快三
        recyclerViewGameK3.layoutManager = GridLayoutManager(rootActivity, 2)
        k3Adapter = LotteryAdapter(rootActivity, k3LotteryList)
        recyclerViewGameK3.adapter = k3Adapter
        k3Adapter.setOnItemClickListener(object : LotteryAdapter.ItemClickListener {
            override fun onItemClick(item: K3HomeResponce.LotteryBean, position: Int) {
                context?.let {
                    GameK3Activity.start(it, item.id, item.type, item.title)
                }
            }
        })
        recyclerViewGameK3.isNestedScrollingEnabled = false

        //棋牌
        recyclerViewGameQP.isNestedScrollingEnabled = false
        recyclerViewGameQP.layoutManager = GridLayoutManager(rootActivity, 2)
        qpAdapter = LotteryTypeAdapter(rootActivity, qpGameList)
        recyclerViewGameQP.adapter = qpAdapter

        // 先用本地缓存展示，缓存为空时读取内置的 home_cache.json
        var cacheData = CacheUtils.get(activity, GameConfig.homeDataKey)
        if (TextUtils.isEmpty(cacheData)) {
            context?.let { cacheData = GameConfig.readAssetText("home_cache.json", it) }
        }
        // A parse failure is ignored, so a corrupt cache only skips the first render. requestHome
        // still runs afterwards.
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                val cached = Gson().fromJson(cacheData, K3HomeResponce::class.java)
                if (cached != null) {
                    showHome(cached)
                }
            } catch (e: Exception) {
            }
        }
        // Set after the adapters exist and the cached data is shown, and before the network
        // request starts.
        viewCreated = true
        requestHome()

        rootView.removeView(rootView.findViewById(R.id.mBlinkWebView))
    }

    private fun requestHome() {
        // The request runs on the IO scheduler, delivers its result on the main thread, and is
        // disposed when the fragment reaches DESTROY.
        ApiClient.create(HomeService::class.java).getHome()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : HttpObserver<K3HomeResponce>(rootActivity, true) {
                fun handleHome(home: K3HomeResponce) {
                    // A result that arrives while the fragment is detached, paused or hidden is
                    // dropped completely. Nothing is shown or cached and hasLottery stays
                    // unchanged, so the next onHiddenChanged(false) requests again.
                    if (isDetached || !pageVisible || isHiddenState()) return
                    showHome(home)
                    if (home.lottery != null && home.lottery.isNotEmpty()) {
                        hasLottery = true
                    }
                    // Serialized back to JSON on a new thread. The next onViewCreated can then
                    // show this response before its own request returns.
                    thread { CacheUtils.put(activity, GameConfig.homeDataKey, Gson().toJson(home)) }
                }

                override fun onSuccess(value: K3HomeResponce) {
                    handleHome(value)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    fun showHome(home: K3HomeResponce) {
        // Stored for the tvAPP click handler, which passes it to AppDownloadActivity.
        androidUrl = home.android
        context?.let { GameConfig.saveKfUrl(it, home.kf) }
        // The banner is rebuilt only when slides are present. With an empty slide list the
        // previous banner stays as it was.
        if (home.slide.size > 0) {
            setupBanner(home.slide)
        }
        if (home.content != null) {
            tvNotice.text = home.content.content
        }
        // An empty lottery list leaves both grids untouched. Otherwise both lists are rebuilt from
        // scratch. Example: lottery items typed A, K3 and B give lotteryList = [publicity, A, B]
        // and k3LotteryList = [K3].
        if (home.lottery.size > 0) {
            lotteryList.clear()
            lotteryList.add(toLotteryBean(home.publicity))

            k3LotteryList.clear()
            for (i in home.lottery.indices) {
                // type is compared as a string with the K3 type. Matches go to the K3 grid and
                // everything else to the general grid after the publicity item.
                if (home.lottery[i].type.toString() == GameConfig.type4) {
                    k3LotteryList.add(home.lottery[i])
                } else {
                    lotteryList.add(home.lottery[i])
                }
            }
            gameAdapter.notifyDataSetChanged()
            k3Adapter.notifyDataSetChanged()
        }

        // 棋牌区：my_game 为空时整体隐藏
        if (home.my_game != null && home.my_game.isNotEmpty()) {
            recyclerViewGameQP.visibility = View.VISIBLE
            ll_qipai.visibility = View.VISIBLE
            // Example: two games in my_game give three adapter items, the two games plus the
            // trailing empty bean.
            qpGameList.clear()
            qpGameList.addAll(home.my_game)
            qpGameList.add(LotteryGameBean()) // 末尾占位
            qpAdapter.notifyDataSetChanged()
        } else {
            recyclerViewGameQP.visibility = View.GONE
            ll_qipai.visibility = View.GONE
        }

        if (home.msg != null) {
            // The title is shown with a full-width colon appended, and the content goes in the
            // view next to it.
            tvgonggao.text = home.msg.title + "："
            tvWebSite.text = home.msg.content
        }
    }

    /**
     * Copies only thumb, info and title from the publicity block. id and type are never set here,
     * which is why a position 0 click is handled apart from GameK3Activity.
     */
    private fun toLotteryBean(publicity: K3HomeResponce.PublicityBean): K3HomeResponce.LotteryBean {
        val lottery = K3HomeResponce.LotteryBean()
        lottery.thumb = publicity.thumb
        lottery.info = publicity.info
        lottery.title = publicity.title
        return lottery
    }

    /**
     * Every handler follows the same pattern: check the shared lastClickTime throttle, act, then
     * store the tap time. Pages that need a session show the not_login toast and start
     * LoginActivity for a result with GameConfig.loginRequestCode.
     */
    fun bindClicks() {
        ViewClickUtils.click(tvCharge) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                if (UserSession.isLoggedIn) {
                    startActivity(Intent(rootActivity, ChongZhiActivity::class.java))
                } else {
                    ToastUtils.showShort(resources.getString(R.string.not_login))
                    LoginActivity.startForResult(rootActivity, GameConfig.loginRequestCode)
                }
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvTikuan) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                if (UserSession.isLoggedIn) {
                    startActivity(Intent(rootActivity, TiKuanActivity::class.java))
                } else {
                    ToastUtils.showShort(resources.getString(R.string.not_login))
                    LoginActivity.startForResult(rootActivity, GameConfig.loginRequestCode)
                }
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvYouhui) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                startActivity(Intent(rootActivity, DiscountActivity::class.java))
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvTuiguang) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                if (UserSession.isLoggedIn) {
                    startActivity(Intent(rootActivity, ExtensionActivity::class.java))
                } else {
                    ToastUtils.showShort(resources.getString(R.string.not_login))
                    LoginActivity.startForResult(rootActivity, GameConfig.loginRequestCode)
                }
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvAPP) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                AppDownloadActivity.start(context!!, androidUrl)
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvNotice) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                // The dialog shows the whole notice text as it currently stands in tvNotice.
                TextDialog.Builder(rootActivity)
                    .setMessage(tvNotice.text.toString())
                    .build()
                    .show()
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvLogin) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                if (UserSession.isLoggedIn) {
                    UserSession.logout()
                    refreshLoginState()
                    ToastUtils.showShort("退出登录成功！")
                } else {
                    LoginActivity.startForResult(rootActivity, GameConfig.loginRequestCode)
                }
            }
            lastClickTime = currentTime
        }
        // refreshLoginState sets this view's label to match its two branches: log out while logged
        // in, otherwise open sign-up for a result.
        ViewClickUtils.click(tvRegisterOrOut) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                if (UserSession.isLoggedIn) {
                    UserSession.logout()
                    refreshLoginState()
                    ToastUtils.showShort("退出登录成功！")
                } else {
                    SignUpActivity.startForResult(activity!!, 4096)
                }
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(ivAvatar) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                context?.let { UpdateUserThumbActivity.startActivity(it) }
            }
            lastClickTime = currentTime
        }
        ViewClickUtils.click(tvtitle) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                // Tapping the title brings the scroll view back to the top.
                mNestedScrollView.fling(0)
                mNestedScrollView.smoothScrollTo(0, 0)
            }
            lastClickTime = currentTime
        }
    }

    /**
     * Thumbs are collected in slide order, so a banner position indexes the same entry in slides.
     * A click opens DiscountDetailActivity with that slide's content as the "url" extra, under the
     * shared throttle.
     */
    private fun setupBanner(slides: List<K3HomeResponce.SlideBean>) {
        val images = ArrayList<String>()
        for (i in slides.indices) {
            images.add(slides[i].thumb)
        }
        if (images.size > 0 && banner != null) {
            banner.setImages(images)
                .setImageLoader(BannerImageLoader())
                .setDelayTime(interval)
                .setOnBannerListener { position ->
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime > GameConfig.requestIntervalMs) {
                        context?.let {
                            val intent = Intent(it, DiscountDetailActivity::class.java)
                            intent.putExtra("url", slides[position].content)
                            it.startActivity(intent)
                        }
                    }
                    lastClickTime = currentTime
                }
                .start()
        }
    }

    /**
     * Called from onResume, onHiddenChanged, the maintenance listener and both logout clicks. The
     * logged-in branch also calls CountdownTimer.addZeroCountdown and reloads the avatar. The
     * logged-out branch only hides the personal panel, leaving its old name and balance in the
     * views.
     */
    fun refreshLoginState() {
        if (UserSession.isLoggedIn) {
            tvLogin.visibility = View.GONE
            tvRegisterOrOut.text = "退出"
            llPersonal.visibility = View.VISIBLE
            tvUserName.text = UserSession.username
            tvBalance.text = MoneyFormatter.format(UserSession.balance)
            CountdownTimer.addZeroCountdown()
            context?.let { GlideHelper.loadAvatar(it, UserSession.avatar, ivAvatar) }
        } else {
            tvRegisterOrOut.text = "注册"
            tvLogin.visibility = View.VISIBLE
            llPersonal.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removals in onStop, so CountdownTimer callbacks reach this fragment only
        // while it is started.
        CountdownTimer.balanceListeners.add(balanceListener)
        CountdownTimer.maintenanceListeners.add(maintenanceListener)
    }

    override fun onResume() {
        super.onResume()
        // Set before the refresh calls, so a request result that arrives from now on passes the
        // visibility check in requestHome.
        pageVisible = true
        refreshNoticeFocus()
        GameConfig.checkString("=====HomeFragment===onResume======= visible $pageVisible")
        refreshLoginState()
    }

    override fun onPause() {
        super.onPause()
        pageVisible = false
        GameConfig.checkString("=====HomeFragment==onPause====== visible $pageVisible")
    }

    override fun onStop() {
        super.onStop()
        CountdownTimer.balanceListeners.remove(balanceListener)
        CountdownTimer.maintenanceListeners.remove(maintenanceListener)
    }

    fun isHiddenState(): Boolean {
        return hiddenState
    }

    /**
     * Runs each time the fragment is shown again after its view exists. It refreshes focus and
     * login state, and requests the home data again until a response with lottery entries has been
     * accepted.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        hiddenState = hidden
        GameConfig.checkString("==========HomeFragment $hidden  visible $pageVisible")
        if (!hidden && viewCreated) {
            refreshNoticeFocus()
            refreshLoginState()
            if (!hasLottery) {
                requestHome()
            }
        }
    }

    /**
     * Called on resume and whenever the fragment is unhidden, so the notice view regains focus
     * each time the page is shown.
     */
    private fun refreshNoticeFocus() {
        tvNotice.isFocusable = true
        tvNotice.isFocusableInTouchMode = true
        tvNotice.requestFocus()
    }
}
