/*
 * Runs a home screen that first fills its banner, game grid, notice and rank pager from values
 * read through GameDataStore, then requests fresh copies through HomeApi, redraws each section and
 * writes most responses back to CacheUtils on a background thread. The lists games, rankGroups and
 * services are handed to their adapters in onViewCreated and later changed in place before
 * notifyDataSetChanged, so the adapters must exist before loadHomeData runs. A Handler task turns
 * the vertical rank pager every autoScrollDelay and fetches more ranks as it nears the last group.
 * onResume, onStop, onHiddenChanged and appendRanks each remove the task before posting it, so at
 * most one is queued. The click handlers share one lastClickTime debounce, and updateLoginState
 * switches the header between its logged-in and logged-out forms.
 */
package com.talviren.ssczlib.module.game.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.FragmentEvent
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.CacheUtils
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.commonlib.weight.verticalviewpager.VerticalViewPager
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.callback.LogoutCallback
import com.talviren.ssczlib.entity.BalanceResponse
import com.talviren.ssczlib.entity.HomeGameResponse
import com.talviren.ssczlib.entity.HomeNoticeResponse
import com.talviren.ssczlib.entity.HomePokerResponse
import com.talviren.ssczlib.entity.HomeRankResponse
import com.talviren.ssczlib.entity.HomeSlideResponse
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity
import com.talviren.ssczlib.module.game.adapter.GameListAdapter
import com.talviren.ssczlib.module.game.adapter.GamePagerAdapter
import com.talviren.ssczlib.module.game.adapter.PokerServiceAdapter
import com.talviren.ssczlib.module.game.banner.GameBannerLoader
import com.talviren.ssczlib.module.game.banner.GameDataStore
import com.talviren.ssczlib.module.game.widget.ViewPagerScroller
import com.talviren.ssczlib.module.homepage.activity.AppDownloadActivity
import com.talviren.ssczlib.module.homepage.activity.DiscountActivity
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import kotlin.concurrent.thread

/**
 * Every request here passes through bindUntilEvent(FragmentEvent.DESTROY), so its observer stops
 * receiving once the fragment reaches DESTROY.
 */
class GameHomeFragment : BaseFragment() {

    /**
     * Shared by every debounced handler in bindClickListeners. A tap is acted on only if more than
     * 1500 ms have passed since the previous tap on any of those views, and every tap, acted on or
     * not, resets this value.
     */
    private var lastClickTime: Long = 0

    /**
     * Assigned in onViewCreated. updateGames, showPokerServices and appendRanks use these, so
     * calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var gameAdapter: GameListAdapter
    private lateinit var pokerAdapter: PokerServiceAdapter
    private lateinit var rankAdapter: GamePagerAdapter

    /**
     * Same instance the adapter holds; it is cleared and refilled, never reassigned, so the
     * adapter keeps seeing its contents.
     */
    private val games = ArrayList<HomeGameResponse.GamesBean>()
    /**
     * One entry per rank page, each holding exactly three ranks. Groups are only ever appended.
     */
    private val rankGroups = ArrayList<ArrayList<HomeRankResponse.RanksBean>>()
    private val services = ArrayList<HomePokerResponse.ServicesBean>()

    /**
     * Group the auto-scroll treats as current. It wraps to 0 when it reaches rankGroups.size, so
     * with 4 groups it runs 1, 2, 3, 0, 1 and so on.
     */
    var rankIndex = 0
    private val autoScrollDelay = 3000L
    /**
     * Built without a Looper argument, so it uses the Looper of the thread that creates the
     * fragment, and autoScrollTask runs there.
     */
    private val handler = Handler()
    /**
     * Advances rankIndex, turns the page, then posts itself again, so once posted it keeps ticking
     * until removeCallbacks takes it out. With no groups, rankIndex goes to 1, which is not below
     * size 0, so it drops back to 0.
     */
    private val autoScrollTask = object : Runnable {
        override fun run() {
            rankIndex++
            if (rankIndex >= rankGroups.size) {
                rankIndex = 0
            }
            scrollRankPage()
            handler.postDelayed(this, autoScrollDelay)
        }
    }

    /**
     * Created on first use in subscribeHomeData. loadBalance builds its own service instead of
     * using this one.
     */
    private val mApi: HomeApi by lazy {
        RetrofitClient.createService(HomeApi::class.java)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_fragment_home, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the game grid scroll together with the enclosing NestedScrollView instead of
        // scrolling on its own.
        view.findViewById<RecyclerView>(R.id.gameRecyclerView).isNestedScrollingEnabled = false

        // Views in this block are found through the host activity rather than through view. If
        // there is no activity, none of the adapters below are assigned.
        activity?.let {
            val context: Context = it
            it.findViewById<RecyclerView>(R.id.gameRecyclerView).apply {
                // Two columns, so games appear in pairs per row.
                layoutManager = GridLayoutManager(context, 2)
                gameAdapter = GameListAdapter(context, games)
                adapter = gameAdapter
            }

            it.findViewById<RecyclerView>(R.id.pokerRecyclerView).apply {
                layoutManager = GridLayoutManager(context, 2)
                pokerAdapter = PokerServiceAdapter(context, services)
                adapter = pokerAdapter
            }

            // Shares rankGroups with the pager adapter, so groups added by appendRanks become new
            // pages after notifyDataSetChanged.
            rankAdapter = GamePagerAdapter(childFragmentManager, rankGroups)
            val rankVerticalViewPager = it.findViewById<VerticalViewPager>(R.id.rankVerticalViewPager)
            rankVerticalViewPager.adapter = rankAdapter
            // Uses reflection to replace ViewPager's private mScroller field on the pager. If the
            // field is missing or the pager is not a ViewPager, the exception is swallowed and the
            // default scroller stays.
            try {
                // Swap the pager's scroller to control the page transition speed
                val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
                mScroller.isAccessible = true
                val scroller = ViewPagerScroller(context, AccelerateInterpolator())
                mScroller.set(it.findViewById<VerticalViewPager>(R.id.rankVerticalViewPager), scroller)
                // Requests an 800 ms page transition from the replacement scroller.
                scroller.setScrollDuration(800)
            } catch (e: Exception) {
            }
        }

        // Runs after the adapters are assigned, because the cached data loaded here goes straight
        // into them.
        loadHomeData()
        bindClickListeners()
    }

    /**
     * Each handler below uses requireView, which is valid only while the fragment's view exists.
     */
    private fun bindClickListeners() {
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvtitle)) {
            // Tapping the title returns the scroll view to its top.
            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).fling(0)
            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).smoothScrollTo(0, 0)
        }
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvCharge)) {
            val time = System.currentTimeMillis()
            // Example: taps at 0 ms and 1000 ms leave lastClickTime at 1000, so a third tap at
            // 2000 ms is also ignored, because 1000 is not greater than 1500.
            if (time - lastClickTime > 1500) {
                // Users without a session are sent to the login screen instead of the charge
                // screen.
                if (UserSession.isLoggedIn) {
                    startActivity(Intent(activity!!, ChongZhiActivity::class.java))
                } else {
                    LoginActivity.startActivity(activity!!)
                }
            }
            lastClickTime = time
        }
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvDrawMoney)) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > 1500) {
                if (UserSession.isLoggedIn) {
                    startActivity(Intent(activity!!, TiKuanActivity::class.java))
                } else {
                    LoginActivity.startActivity(activity!!)
                }
            }
            lastClickTime = time
        }
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvYouhui)) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > 1500) {
                DiscountActivity.start(activity!!)
            }
            lastClickTime = time
        }
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvAPP)) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > 1500) {
                AppDownloadActivity.launch(activity!!)
            }
            lastClickTime = time
        }
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvLoginStatus)) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > 1500) {
                // Logged-in users are logged out, and the callback redraws the header. Otherwise
                // the login screen is opened for a result with request code 1000.
                if (UserSession.isLoggedIn) {
                    UserSession.logout(object : LogoutCallback {
                        override fun onLogout() {
                            updateLoginState()
                        }
                    })
                } else {
                    LoginActivity.startForResult(activity!!, 1000)
                }
            }
            lastClickTime = time
        }
        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvBalance)) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > 1500) {
                // Unlike tvCharge, this opens the charge screen without checking the session.
                startActivity(Intent(activity!!, ChongZhiActivity::class.java))
            }
            lastClickTime = time
        }

        ViewClickUtils.click(requireView().findViewById<TextView>(R.id.tvNotice)) {
            val time = System.currentTimeMillis()
            if (time - lastClickTime > 1500) {
                val noticeView = requireView().findViewById<TextView>(R.id.tvNotice)
                // A dialog opens only when the notice view already holds text, so taps before any
                // notice has loaded do nothing.
                if (!TextUtils.isEmpty(noticeView.text.toString())) {
                    TextDialog.Builder(context!!).setMessage(noticeView.text.toString()).build().show()
                }
            }
            lastClickTime = time
        }
    }

    /**
     * Draws the stored copy of each section first, then starts the network requests that overwrite
     * it. Both paths use the same render methods.
     */
    private fun loadHomeData() {
        activity?.let {
            val context: Context = it
            showBanner(GameDataStore.loadHomeSlide(context))
            updateGames(GameDataStore.loadHomeGames(context))
            showNotice(GameDataStore.loadHomeNotice(context))
            appendRanks(GameDataStore.loadHomeRank(context))
        }
        subscribeHomeData()
    }

    /**
     * The three requests are independent, and their responses may arrive in any order. Each onData
     * redraws one section.
     */
    private fun subscribeHomeData() {
        mApi.getHomeSlides()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<HomeSlideResponse>() {
                    override fun onData(value: HomeSlideResponse) {
                        showBanner(value)
                        // The cache write runs on a new thread, so the Gson serialization and disk
                        // work do not hold up rendering.
                        thread {
                            CacheUtils.put(context, "home_slide", Gson().toJson(value))
                        }
                    }
                })

        mApi.getHomeGames()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<HomeGameResponse>() {
                    override fun onData(value: HomeGameResponse) {
                        // Keeps games whose show value is not 0. For show values 1, 0, 2, the
                        // first and third are kept. The filtered list, not the whole response, is
                        // cached.
                        val visibleGames = value.games.filter { it.show != 0 }
                        thread {
                            CacheUtils.put(context, "home_game", Gson().toJson(visibleGames))
                        }
                        updateGames(visibleGames)
                    }
                })

        mApi.getHomeNotices()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<HomeNoticeResponse>() {
                    override fun onData(value: HomeNoticeResponse) {
                        showNotice(value)
                        thread {
                            CacheUtils.put(context, "home_notice", Gson().toJson(value))
                        }
                    }
                })

        // Poker services are not cached and are fetched on each call.
        loadPokerData()
    }

    /**
     * Also called from onHiddenChanged when no services are held, which retries an earlier empty
     * or failed load. onFinish is overridden with an empty body.
     */
    private fun loadPokerData() {
        mApi.getPokerServices()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<HomePokerResponse>() {
                    override fun onData(value: HomePokerResponse) {
                        showPokerServices(value)
                    }

                    override fun onFinish() {
                    }
                })
    }

    /**
     * Called only from scrollRankPage. Results are appended to the existing groups, not used to
     * replace them.
     */
    private fun loadRankData() {
        mApi.getHomeRanks()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<HomeRankResponse>() {
                    override fun onData(value: HomeRankResponse) {
                        appendRanks(value)
                        thread {
                            CacheUtils.put(context, "home_rank", Gson().toJson(value))
                        }
                    }
                })
    }

    private fun showBanner(response: HomeSlideResponse) {
        val banner = requireView().findViewById<Banner>(R.id.banner)
        // Uses only each slide's src for the images. The banner rotates every 5000 ms, and its
        // click listener does nothing.
        val images = response.slides.map { it.src }
        banner.setImages(images)
                .setImageLoader(GameBannerLoader())
                .setDelayTime(5000)
                .setOnBannerListener(OnBannerListener { })
                .start()
    }

    private fun updateGames(list: List<HomeGameResponse.GamesBean>) {
        // An empty list leaves the current games in place, so an empty cache or a response with no
        // visible games does not wipe the grid.
        if (list.isNotEmpty()) {
            games.clear()
            games.addAll(list)
            gameAdapter.notifyDataSetChanged()
        }
    }

    private fun showNotice(response: HomeNoticeResponse) {
        requireView().findViewById<TextView>(R.id.tvDomain).text = response.domain
        requireView().findViewById<TextView>(R.id.tvNotice).text = response.notice
        // Sets the domain and notice text, then gives the notice view focus.
        focusNotice()
    }

    private fun appendRanks(response: HomeRankResponse) {
        // Null or empty ranks change nothing and leave the timer as it is.
        response.ranks?.takeIf { it.isNotEmpty() }?.let { ranks ->
            val groupCount = ranks.size / 3
            for (i in 0 until groupCount) {
                val group = ArrayList<HomeRankResponse.RanksBean>()
                val start = i * 3
                group.add(ranks[start])
                group.add(ranks[start + 1])
                group.add(ranks[start + 2])
                rankGroups.add(group)
                rankAdapter.notifyDataSetChanged()
            }
            // Remove before posting so only one scroll task is ever queued. The next page turn
            // then comes a full autoScrollDelay after new data arrives; a stopped fragment posts
            // nothing, and onResume starts the turns again.
            handler.removeCallbacks(autoScrollTask)
            if (isResumed) handler.postDelayed(autoScrollTask, autoScrollDelay)
        }
    }

    private fun showPokerServices(response: HomePokerResponse) {
        // Null or empty services hide the whole poker section. Otherwise the list is rebuilt from
        // services with status "1", and one fixed entry with a hard-coded name and description is
        // added at the end. That entry is added even when every service is filtered out.
        if (response.services != null && response.services.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_Poker).visibility = View.VISIBLE
            services.clear()
            services.addAll(response.services.filter { it.status == "1" })
            val action = HomePokerResponse.ServicesBean()
            action.name = "额度转换"
            action.desc = "棋牌上分/下分"
            services.add(action)
            pokerAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_Poker).visibility = View.GONE
        }
    }

    private fun scrollRankPage() {
        // Called from autoScrollTask after rankIndex has been advanced.
        val pager = requireView().findViewById<VerticalViewPager>(R.id.rankVerticalViewPager)
        // Fetch more ranks once the shown group (rankIndex) is within three of the last group, e.g.
        // at group 7 of 10. With no cached ranks the size is 0, so the first tick already triggers
        // the fetch.
        if (rankIndex >= rankGroups.size - 3) {
            loadRankData()
        }
        // A pager that ends at its last group turns back to the first.
        pager.setCurrentItem(if (pager.currentItem + 1 < rankAdapter.count) pager.currentItem + 1 else 0)
        pager.setCurrentItem(pager.currentItem)
    }

    private fun focusNotice() {
        // Makes the notice focusable in touch mode before requesting focus, so the request can
        // succeed on a touch screen.
        requireView().findViewById<TextView>(R.id.tvNotice).isFocusable = true
        requireView().findViewById<TextView>(R.id.tvNotice).isFocusableInTouchMode = true
        requireView().findViewById<TextView>(R.id.tvNotice).requestFocus()
    }

    /**
     * Restarts the rank timer after it was removed in onStop. The login header is redrawn here,
     * and that also refreshes the balance when a session exists.
     */
    override fun onResume() {
        super.onResume()
        focusNotice()
        updateLoginState()
        handler.removeCallbacks(autoScrollTask)
        handler.postDelayed(autoScrollTask, autoScrollDelay)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(autoScrollTask)
    }

    /**
     * Fires on show and hide transactions, which are not reported through onResume or onStop. The
     * timer is always removed first, then restarted only when the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        handler.removeCallbacks(autoScrollTask)
        if (!hidden) {
            handler.postDelayed(autoScrollTask, autoScrollDelay)
            if (UserSession.isLoggedIn) {
                loadBalance()
            }
            updateLoginState()
            // Poker data is refetched only when none is held.
            if (services.isEmpty()) {
                loadPokerData()
            }
        }
    }

    private fun loadBalance() {
        // Errors are not shown as toasts because shouldShowToast returns false.
        RetrofitClient.createService(HomeApi::class.java).getUserBalance()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<BalanceResponse>() {

                    // Checks the result code before onData is called. Code 0 passes the data on,
                    // code 10 ends the session and redraws the header, and any other code is
                    // ignored here.
                    override fun onNext(value: HttpRootResult<BalanceResponse>) {
                        if (value.code == 0) {
                            onData(value.data)
                        } else if (value.code == 10) {
                            UserSession.logout()
                            updateLoginState()
                        }
                    }

                    override fun onData(value: BalanceResponse) {
                        requireView().findViewById<TextView>(R.id.tvBalance).text = MoneyFormatter.format(value.balanceResult.balance)
                        // Stored in the session as well, so updateLoginState can show it at once
                        // the next time, before the fetch completes.
                        UserSession.balance = value.balanceResult.balance
                    }

                    override fun shouldShowToast(): Boolean {
                        return false
                    }
                })
    }

    private fun updateLoginState() {
        // With a session, the stored username and balance are shown at once, then loadBalance
        // fetches the current balance. Without one, the personal area is hidden.
        if (UserSession.isLoggedIn) {
            requireView().findViewById<TextView>(R.id.tvLoginStatus).text = context?.getString(R.string.s_log_out)
            requireView().findViewById<LinearLayout>(R.id.llPersonal).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvUserName).text = UserSession.username
            requireView().findViewById<TextView>(R.id.tvBalance).text = MoneyFormatter.format(UserSession.balance)
            loadBalance()
        } else {
            requireView().findViewById<TextView>(R.id.tvLoginStatus).text = "登录注册"
            requireView().findViewById<LinearLayout>(R.id.llPersonal).visibility = View.GONE
        }
    }

    /**
     * Only calls super. The rank timer is removed in onStop, and the requests end at DESTROY
     * through bindUntilEvent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
