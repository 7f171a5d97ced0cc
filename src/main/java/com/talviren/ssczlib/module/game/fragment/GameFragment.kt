/*
 * Runs the betting screen for one game: a countdown to the next period, the last draw's numbers, a
 * left menu of bet categories that each host a child fragment, and a right drawer for switching
 * games. reloadData first fills the screen from GameDataStore on a worker thread, posting each
 * apply step to mHandler. loadData then fetches periods, categories and items through HomeApi,
 * applies each answer and writes categories, items and last results to CacheUtils. Child fragments
 * report picks through listener callbacks into playItemMaps, playItem6HMap and playNubs6h, and
 * updateTotalBetCount sums them. btnPlay leads to showConfirmDialog, which splits the map keys on
 * "@" to list and check the bets, then saveLastBets and submitBets. One Handler drives the
 * one-second countdown and the retry timers, and onDestroy clears it.
 */
package com.talviren.ssczlib.module.game.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.FragmentEvent
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.ext.click
import com.talviren.commonlib.ext.DimenUtil
import com.talviren.commonlib.ext.dp2pxF
import com.talviren.commonlib.ext.getColorCompat
import com.talviren.commonlib.ext.hideSoftInput
import com.talviren.commonlib.ext.logD
import com.talviren.commonlib.ext.screenHeight
import com.talviren.commonlib.ext.showSoftInput
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.utils.CacheUtils
import com.talviren.commonlib.weight.dialog.OnDialogClickListener
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.entity.GameCategoryResponse
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.entity.GameNextResultResponse
import com.talviren.ssczlib.entity.GamePlayToServiceResponse
import com.talviren.ssczlib.entity.GameResultResponse
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.module.game.activity.GameActivity
import com.talviren.ssczlib.module.game.adapter.GameCategoryAdapter
import com.talviren.ssczlib.module.game.adapter.LeftMenuAdapter
import com.talviren.ssczlib.module.game.select.OnItemsLoadListener
import com.talviren.ssczlib.module.game.select.OptionSelectListener
import com.talviren.ssczlib.module.game.select.TitleItemListener
import com.talviren.ssczlib.module.game.banner.GameDataStore
import com.talviren.ssczlib.module.game.widget.CusScrollerView
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_fragment_game.*
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern
import kotlin.concurrent.thread

/**
 * Owns all bet state for the current game, and shares its selection maps by reference with the
 * child fragments it creates, so both sides see the same lists.
 */
class GameFragment : BaseFragment() {

    /**
     * Handed to rightMenuAdapter as the same list object, so applyCategories changes it in place
     * instead of replacing it.
     */
    private val categories = ArrayList<GameCategoryResponse.CategoryBean>()
    /**
     * Shared with leftMenuAdapter. A menu's index here is also the tag of its child fragment ("0",
     * "1", ...), and the position field written into bet keys.
     */
    private val menus = ArrayList<GameItemsResponse.Menu>()
    private lateinit var leftMenuAdapter: LeftMenuAdapter
    private lateinit var rightMenuAdapter: GameCategoryAdapter
    /**
     * Null until the first applyItems. showMenuFragment and clearFragments return early while it
     * is null.
     */
    private var gameItemsResponse: GameItemsResponse? = null
    /**
     * Assigned only by applyNextResult with a non-null value. setLiveVisible reads it only after
     * its short-circuit checks, so hiding the live view works before any period has loaded.
     */
    private lateinit var nextResultResponse: GameNextResultResponse
    private var currentFragment: BaseFragment? = null
    /**
     * Created anew by each showConfirmDialog. updateLockUi checks this for null before it touches
     * dialogRightBtn, and showConfirmDialog assigns dialogRightBtn before confirmDialog.
     */
    var confirmDialog: TextDialog? = null
    lateinit var dialogRightBtn: TextView

    /**
     * Counts remaining to the draw, decremented once per second by countDownRunnable. The 10000
     * start value holds only until applyNextResult sets openTime - time.
     */
    private var countDownCount: Int = 10000
    /**
     * The countdown value at which betting locks. With openTime 1000 and forbidTime 970 it is 30,
     * so showTimeDown locks when countDownCount reaches 30.
     */
    private var lockCount: Int = 0
    private var currentMenuPosition: Int = 0
    private val mHandler = Handler()
    /**
     * Re-posts itself every 1000 ms with no end condition. applyNextResult removes it before
     * posting it again, so a fresh period does not start a second chain. Only
     * removeCallbacksAndMessages in onGameClick and onDestroy stop it.
     */
    private val countDownRunnable = object : Runnable {
        override fun run() {
            countDownCount--
            showTimeDown()
            mHandler.postDelayed(this, 1000)
        }
    }
    /**
     * Filled from the arguments in onViewCreated and replaced in onGameClick. Every request and
     * every GameDataStore and cache key uses the current value.
     */
    private var gameCode: String = ""
    private var gameName: String = ""
    private var gameCategory: String = ""
    private var period = ""
    /**
     * Set by the first game tap and cleared in onDrawerClosed, so taps while the drawer is closing
     * are ignored.
     */
    private var beChange =  false

    //当前用户下注信息
    private var playNubs6h = HashMap<String, Int>()
    /**
     * Keys are split on "@". restoreLastBets parses field 0 as the menu position, submitBets sends
     * field 1, and showConfirmDialog shows field 2 as the name. Each listed item counts as one
     * bet.
     */
    private val playItemMaps = HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>()
    /**
     * Keys have the form title@group@item@itemTitle@odds@odds2@special@position@restriction
     * pair@limit pair, with an optional eleventh field. Fields 8 and 9 may be empty. The value is
     * the list of options picked for that group.
     */
    private val playItem6HMap = HashMap<String, ArrayList<GameItemsResponse.OptionBean>>()

    companion object {
        // onViewCreated reads the three strings back. If arguments are missing, gameCode, gameName
        // and gameCategory stay empty.
        fun newInstance(name: String, game:String, category:String): GameFragment {
            val fragment = GameFragment()
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("game", game)
            bundle.putString("category", category)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.s_fragment_game, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val requestBundle = arguments
        if (requestBundle != null) {
            this.gameCode = requestBundle.getString("game")
            this.gameName = requestBundle.getString("name")
            this.gameCategory = requestBundle.getString("category")
        }
        // The three stubs are inflated up front, before any listener binding or data load touches
        // the layout.
        this.view!!.findViewById<ViewStub>(R.id.viewStubBottom).inflate()
        this.view!!.findViewById<ViewStub>(R.id.viewStubMid).inflate()
        this.view!!.findViewById<ViewStub>(R.id.viewStubWeb).inflate()

        bindClickListeners()

        //显示左/右侧菜单
        val fragmentActivity = activity
        // Every step that follows, including the first reloadData, depends on the host activity.
        // With no activity, the fragment binds clicks but loads nothing.
        if (fragmentActivity != null) {
            //显示左侧菜单
            fragmentActivity.findViewById<RecyclerView>(R.id.leftMenuRecyclerView).layoutManager =
                    LinearLayoutManager(activity!!)

            leftMenuAdapter = LeftMenuAdapter(fragmentActivity, menus)
            fragmentActivity.findViewById<RecyclerView>(R.id.leftMenuRecyclerView).adapter =
                    leftMenuAdapter
            (fragmentActivity.findViewById<RecyclerView>(R.id.leftMenuRecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                    false
            // Keeps currentMenuPosition in step with the shown child. showMenuFragment ignores
            // positions past the end of the items list.
            leftMenuAdapter.onMenuClickListener = object :LeftMenuAdapter.OnMenuClickListener{
                override fun onMenuClick(pos: Int, menu: GameItemsResponse.Menu?) {
                    currentMenuPosition = pos
                    showMenuFragment(pos)
                }
            }

            //显示右侧菜单
            fragmentActivity.findViewById<RecyclerView>(R.id.rightMenuRecyclerView).layoutManager =
                    LinearLayoutManager(fragmentActivity)
            rightMenuAdapter = GameCategoryAdapter(fragmentActivity, categories)
            fragmentActivity.findViewById<RecyclerView>(R.id.rightMenuRecyclerView).adapter =
                    rightMenuAdapter
            rightMenuAdapter.listener = object : GameCategoryAdapter.OnGameClickListener {
                override fun onGameClick(
                    game: GameCategoryResponse.CategoryBean.GamesBean,
                    gameCategory: String
                ) {
                    // A tap on the game already loaded only closes the drawer. A new game tears
                    // down the children and timers first, then reloads 300 ms later.
                    if (!beChange){
                        beChange = true
                        setLiveVisible(false)
                        toggleDrawer()
                        if (game.name != gameName) {
                            // Runs while gameItemsResponse still describes the old game, so the
                            // tags it removes match the children that exist.
                            clearFragments()
                            // reload is false because the children were just removed and there is
                            // nothing to refresh. The amount field is cleared for the new game.
                            resetBetState(false, true)
                            // Drops the countdown and any pending loadNextResult or loadLastResult
                            // retry, so no old timer keeps running once the new game loads.
                            mHandler.removeCallbacksAndMessages(null)
                            // 更换游戏，刷新数据
                            gameName = game.name
                            gameCode = game.game
                            (activity as GameActivity).setGameName(gameName, gameCode)
                            this@GameFragment.gameCategory = gameCategory
                            mHandler.postDelayed(Runnable { reloadData() }, 300)
                        }
                    }
                }
            }

            val titleHieght = fragmentActivity.resources.getDimensionPixelSize(R.dimen.global_title_height)
            // Starts the scroller part way up. For example, a 1920 px screen and a 100 px title
            // give scrollTo(0, -960 + 200) = scrollTo(0, -760).
            fragmentActivity.findViewById<CusScrollerView>(R.id.mCusScrollerView).scrollTo(0, -fragmentActivity.screenHeight() / 2 + titleHieght * 2)
            fragmentActivity.findViewById<CusScrollerView>(R.id.mCusScrollerView).setListener(object : CusScrollerView.OnTapListener {
                override fun onTap() {
                    toggleDrawer()
                }
            })

            fragmentActivity.findViewById<DrawerLayout>(R.id.mDrawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                }

                override fun onDrawerOpened(drawerView: View) {
                }

                // Re-arms onGameClick. Only closing the drawer clears the guard that a game tap
                // sets.
                override fun onDrawerClosed(drawerView: View) {
                    beChange = false
                }
            })
            reloadData()
        }
    }

    private fun bindClickListeners() {
        //直播
        tvShowLive.click {
            setLiveVisible(true)
        }
        ivCloseWeb.click{
            setLiveVisible(false)
        }

        //下注
        btnPlay.click {
            // Logged-out users are sent to LoginActivity with request code 1000, and refresh is
            // disabled on the activity. No dialog is opened.
            if (!UserSession.isLoggedIn) {
                (activity as GameActivity).setRefreshEnabled(false)
                LoginActivity.startForResult(activity!!, 1000)
                return@click
            }
            if (TextUtils.isEmpty(etMoney.text.toString())) {
                ToastUtils.showShort("请输入金额")
                etMoney.requestFocus()
                context?.let { it.showSoftInput(etMoney) }
                return@click
            }
            // The selection checks and the empty-bet check run only while a child fragment is
            // shown. GameItemFragment children have no own check here and rely on the map test
            // below.
            if(currentFragment!=null){
                if (currentFragment!! is GameItemFragment2) {
                    if (!(currentFragment!! as GameItemFragment2).isSelectionValid()) {
                        context?.let { it.hideSoftInput(etMoney) }
                        return@click
                    }
                } else if (currentFragment!! is NumberSelectFragment) {
                    if (!(currentFragment!! as NumberSelectFragment).isSelectionValid()) {
                        context?.let { it.hideSoftInput(etMoney) }
                        return@click
                    }
                }
                // Either map holding any key is enough to go on. A playItem6HMap key with an empty
                // option list passes this test.
                if (playItem6HMap.isEmpty() && playItemMaps.isEmpty()) {
                    ToastUtils.showShort("请选择下注的选项")
                    context?.let { it.hideSoftInput(etMoney) }
                    return@click
                }
            }
            // lastClickTime is updated on every pass that gets this far, including ones that are
            // suppressed. Taps at 0, 1000 and 2000 ms open the dialog only on the first tap,
            // because each gap is measured from the tap just before it.
            val timeMillis = System.currentTimeMillis()
            if (timeMillis - lastClickTime > 1500) {//1.5秒内不允许重复点击
                showConfirmDialog()
            }
            lastClickTime = timeMillis
        }

        //再次投注
        btnPlayAgain.click {
            restoreLastBets()
        }
        //清空数据
        btnReset.click {
            // Uses the defaults: children are refreshed and the amount is kept.
            resetBetState()
        }
        //去除输入金额的开头0
        etMoney.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}

            // Removes one leading "0" per pass. setText fires this watcher again, so "007" becomes
            // "07" and then "7", while a lone "0" is kept. The cursor is moved to the end after
            // each rewrite.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 1 && s.toString().startsWith("0")) {
                    val removeZero = s.toString().substringAfter("0")
                    etMoney.setText(removeZero)
                    etMoney.setSelection(etMoney.text.toString().length)
                }
            }
        })
    }

    //加载下一期结果
    @SuppressLint("CheckResult")
    private fun loadNextResult() {
        // The result is consumed in onNext, not onData. A non-zero code and a failed request both
        // retry after 5000 ms on mHandler, and that retry continues until a success or a handler
        // clear.
        RetrofitClient.createService(HomeApi::class.java).getGamePeriods(gameCode)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<GameNextResultResponse>() {
                    override fun onNext(value: HttpRootResult<GameNextResultResponse>) {
                        if (value.code != 0) {
                            mHandler.postDelayed(object : Runnable {
                                override fun run() {
                                    loadNextResult()
                                }
                            }, 5000)
                        } else {
                            logD("==============loadNextResult " + value.code + " =====================")
                            applyNextResult(value.data)
                            // Stores the period that submitBets sends with the next bet.
                            period = value.data.next.period
                        }
                    }

                    override fun onError(e: Throwable) {
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                loadNextResult()
                            }
                        }, 5000)
                    }

                    override fun onData(data: GameNextResultResponse) {
                    }
                })
    }

    //显示下一期信息和倒计时
    private fun applyNextResult(value: GameNextResultResponse?) {
        if (value != null) {
            nextResultResponse = value
            lockCount = nextResultResponse.next.openTime - nextResultResponse.next.forbidTime
            tvNextIssue.text = getString(R.string.s_game_period, value.next.period)
            countDownCount = value.next.openTime - value.next.time
            mHandler.removeCallbacks(countDownRunnable)
            mHandler.post(countDownRunnable)
            loadLastResult(value.previous.period)
            // The live entry appears only when the response carries a live value. The null branch
            // below hides it with GONE instead.
            if (TextUtils.isEmpty(value.live)) {
                tvShowLive.visibility = View.INVISIBLE
            } else {
                tvShowLive.visibility = View.VISIBLE
                tvShowLive.text = getString(R.string.s_game_live, gameName)
            }
        } else {
            tvLockTime.text = getString(R.string.s_cache_time_status)
            tvOpenTime.text = getString(R.string.s_cache_time_status)
            updateLockUi(true, getString(R.string.s_state_waiting))
            tvNextIssue.text = getString(R.string.s_cache_next_lottery_status)
            tvShowLive.visibility = View.GONE
        }
    }

    /**
     * With lockCount 30: at 31 the screen is open with 1 left to lock. From 30 down to 0 it is
     * locked and shows the time to the draw. At -1 and below it shows the opening text. Exactly at
     * -2 the next period is requested.
     */
    private fun showTimeDown() {
        val diffTime = countDownCount - lockCount
        if (countDownCount > lockCount) {
            //锁盘剩余
            tvLockTime.text = GameDataStore.formatElapsedTime(diffTime)
            tvOpenTime.text = GameDataStore.formatElapsedTime(countDownCount)
            updateLockUi(false)
        } else {
            tvLockTime.text = getString(R.string.s_state_locked)
            if (countDownCount !in 0..lockCount) {
                tvOpenTime.text = getString(R.string.s_game_opening)
                // Fires once, when the tick passes -2. After that the request keeps itself going
                // through its own retries, and a success resets countDownCount through
                // applyNextResult.
                if (countDownCount == -2) {
                    loadNextResult()
                }
            } else {
                tvOpenTime.text = GameDataStore.formatElapsedTime(countDownCount)
            }
            updateLockUi(true)
        }
    }

    //封盘状态显示
    @SuppressLint("SetTextI18n")
    private fun updateLockUi(locked: Boolean, msg: String = resources.getString(R.string.s_state_locked)) {
        if (locked) {
            tvLockThis.visibility = View.VISIBLE
            tvLockThis.text = msg
            etMoney.isFocusable = false
            btnReset.isClickable = false
            btnPlay.isClickable = false
            // The isEnabled check means the grey style and the toast happen once per open dialog,
            // not on every locked tick. Unlocking does not re-enable the button.
            if (confirmDialog != null && confirmDialog!!.isShowing && dialogRightBtn.isEnabled) {//封盘时禁用确认下单按钮
                dialogRightBtn.setBackgroundResource(R.drawable.s_dialog_btn_right_gray)
                dialogRightBtn.isEnabled = false
                ToastUtils.showShort(resources.getString(R.string.s_state_locked))
            }
            context?.let { it.hideSoftInput(etMoney) }
        } else {
            tvLockThis.visibility = View.GONE
            etMoney.isFocusable = true
            btnReset.isClickable = true
            btnPlay.isClickable = true
            // setFocusable(false) also clears focus-in-touch-mode on an Android View, so both
            // flags must be set back to make the field editable again.
            etMoney.isFocusableInTouchMode = true
        }
    }

    //获取上一期开奖信息
    @SuppressLint("CheckResult")
    private fun loadLastResult(period: String) {
        // Requests the draw for the given period. On a non-zero code it retries after 30000 ms in
        // the "hk" category and 5000 ms otherwise, and shows tvIssueStatus while it waits.
        RetrofitClient.createService(HomeApi::class.java).getGameResult(gameCode, period).compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<GameResultResponse>() {
                    override fun onNext(value: HttpRootResult<GameResultResponse>) {
                        if (value.code != 0) {
                            val REQUEST_TIME = if ("hk" == gameCategory) 30000L else 5 * 1000.toLong()
                            mHandler.postDelayed(object : Runnable {
                                override fun run() {
                                    loadLastResult(period)
                                }
                            }, REQUEST_TIME)
                            tvIssueStatus.visibility = View.VISIBLE
                        } else {
                            tvIssueStatus.visibility = View.GONE
                            // fromLhcFooter is passed as false here; the reloadData path uses the
                            // default true.
                            applyResult(value.data, false)
                            // Writes the JSON on a worker thread under gameCode + "result", then
                            // refreshes the user's details when logged in.
                            thread {
                                CacheUtils.put(this@GameFragment.context!!, gameCode + "result", Gson().toJson(value.data))
                            }
                            if (UserSession.isLoggedIn) {
                                (this@GameFragment.activity as GameActivity).refreshUserInfo()
                            }
                        }
                    }

                    override fun onData(data: GameResultResponse) {
                    }
                })
    }

    //显示上一期结果
    @SuppressLint("SetTextI18n", "ResourceType")
    private fun applyResult(value: GameResultResponse, fromLhcFooter: Boolean = true) {
        // A response without lotteryResult leaves the previous draw on screen.
        if (value.lotteryResult == null) return
        //上一期
        tvLastIssue.text = getString(R.string.s_game_period, value.lotteryResult.period)
        //让下一期的宽等于上一期的宽
        mHandler.post(Runnable { tvNextIssue.width = rlLastIssueLeft.width })
        // Both rows are cleared before the rebuild, so repeated calls from the cache path and then
        // the network path do not stack views.
        llLastIssues.removeAllViews()
        llLastDesc.removeAllViews()
        val activity = activity ?: return
        if (value.lotteryResult.dataList.size>0) {
            var context: Context
            //设置颜色和形状
            val paramsBg = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            paramsBg.width = DimenUtil.dp(20)
            paramsBg.height = DimenUtil.dp(20)
            paramsBg.setMargins(dp2pxF(1.5f), 0, dp2pxF(1.5f), 0)

            var tv: TextView

            // Only the first entry of dataList is drawn.
            for ((index, openNumBean) in value.lotteryResult.dataList[0].open_num.withIndex()) {
                context = activity
                tv = TextView(context)
                tv.gravity = Gravity.CENTER
                tv.typeface = Typeface.DEFAULT
                tv.text = openNumBean.num.toString()
                tv.setShadowLayer(1.0f, 1.0f, 1.0f, context.getColorCompat(R.color.textHint))

                when (gameCategory) {
                    "pk" -> {
                        tv.setTextColor(context.getColorCompat(R.color.white))
                        tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
                        GameDataStore.setPkNumberBackground(tv)
                    }
                    "k3" -> {
                        paramsBg.setMargins(dp2pxF(3f), 0, dp2pxF(3f), 0)
                        // A number found in getDiceNumbers loses its text and shows the drawable
                        // at num - 1. For example, 3 uses getDiceDrawableIds()[2].
                        if (GameDataStore.getDiceNumbers().contains(openNumBean.num.toString())) {
                            tv.text = ""
                            tv.setBackgroundResource(GameDataStore.getDiceDrawableIds()[openNumBean.num - 1])
                        }
                    }
                    "hk" -> {
                        tv.setTextColor(context.getColorCompat(R.color.white))
                        GameDataStore.setSixHNumberBackground(tv)
                        // The "+" view is added before the last number's own view, so the row
                        // reads ..., n-1, +, n.
                        if (index == value.lotteryResult.dataList[0].open_num.size - 1) {
                            val plusView = TextView(context)
                            plusView.layoutParams = paramsBg
                            plusView.gravity = Gravity.CENTER
                            plusView.text = "+"
                            activity.findViewById<LinearLayout>(R.id.llLastIssues).addView(plusView)
                        }
                    }
                    else -> {
                        tv.setBackgroundResource(R.drawable.s_shape_game_num_ssc)
                    }
                }
                tv.layoutParams = paramsBg
                activity.findViewById<LinearLayout>(R.id.llLastIssues).addView(tv)
            }

            //结果描述
            for ((index, textData) in value.lotteryResult.dataList[0].detail.withIndex()) {
                context = activity
                tv = TextView(context)
                val paramsDesc = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                paramsDesc.height = DimenUtil.dp(21)

                when (gameCategory) {
                    "k3" -> {
                        paramsDesc.setMargins(dp2pxF(3f), 0, dp2pxF(3f), 0)
                        paramsDesc.width = DimenUtil.dp(21)
                    }
                    "hk" -> {
                        // In "hk" the last detail label gets a 24 dp left margin with none on the
                        // right, separating it from the others.
                        if (index == value.lotteryResult.dataList[0].detail.size - 1) {
                            paramsDesc.setMargins(DimenUtil.dp(24), 0, DimenUtil.dp(0), 0)
                        } else {
                            paramsDesc.setMargins(dp2pxF(1.5f), 0, dp2pxF(1.5f), 0)
                        }
                    }
                    else -> paramsDesc.setMargins(dp2pxF(1.5f), 0, dp2pxF(1.5f), 0)
                }

                // Labels found in getBigDoubleDragonLabels are drawn in game_text_red2, and all
                // others in textPrimary.
                if (GameDataStore.getBigDoubleDragonLabels().contains(textData)) {
                    tv.setTextColor(context.getColorCompat(R.color.game_text_red2))
                } else {
                    tv.setTextColor(context.getColorCompat(R.color.textPrimary))
                }
                tv.text = textData
                tv.gravity = Gravity.CENTER
                tv.minWidth = DimenUtil.dp(20)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv.layoutParams = paramsDesc
                activity.findViewById<LinearLayout>(R.id.llLastDesc).addView(tv)
            }
        }
    }
    //加载游戏数据分类
    @SuppressLint("CheckResult")
    private fun loadCategories() {
        // Only success is handled here. The list is applied first, then written as JSON under
        // "game_categories" on a worker thread.
        RetrofitClient.createService(HomeApi::class.java).getGameCategories().compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<GameCategoryResponse>() {
                    override fun onData(value: GameCategoryResponse) {
                        applyCategories(value)
                        thread {
                            CacheUtils.put(this@GameFragment.context!!, "game_categories", Gson().toJson(value))
                        }
                    }

                })
    }

    //加载游戏子元素列表
    @SuppressLint("CheckResult")
    private fun loadItems(mListener: OnItemsLoadListener?) {
        // The listener gets true after the items are applied and cached, and false on a server
        // error or a failed request. reloadData passes null.
        RetrofitClient.createService(HomeApi::class.java).getGameItems(gameCode).compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<GameItemsResponse>() {
                    override fun onData(value: GameItemsResponse) {
                        applyItems(value)
                        thread {
                            CacheUtils.put(this@GameFragment.context, gameCode + "items", Gson().toJson(value))
                        }
                        mListener?.onLoaded(true)
                    }

                    override fun onServerError(code: Int, msg: String) {
                        mListener?.onLoaded(false)
                    }

                    override fun onError(e: Throwable) {
                        mListener?.onLoaded(false)
                    }

                })

    }

    private fun applyCategories(data: GameCategoryResponse) {
        categories.clear()
        categories.addAll(data.categories)
        rightMenuAdapter.notifyDataSetChanged()
    }

    /**
     * resetBetState runs first, while menus still holds the old list, so it refreshes the existing
     * children before the list is swapped.
     */
    private fun applyItems(data: GameItemsResponse) {
        resetBetState()
        gameItemsResponse = data
        menus.clear()
        // selectedPositions holds menu positions that carry a bet. It drives the left menu markers and
        // is cleared on every reset or reload.
        leftMenuAdapter.selectedPositions.clear()
        menus.addAll(data.items)
        leftMenuAdapter.selectedPosition = 0
        leftMenuAdapter.notifyDataSetChanged()
        // On a second load this reuses any child already tagged "0", because showMenuFragment
        // looks children up by tag before building one.
        showMenuFragment(0)
    }

    /**
     * Closing also locks the drawer closed so it cannot be swiped open. The openDrawer call below
     * still opens it, since DrawerLayout allows programmatic opening while locked closed.
     */
    fun toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            mDrawerLayout.openDrawer(Gravity.END)
        }
    }

    /**
     * Clears every bet store and the count label. With reload true, each existing child is told to
     * redraw from the now-empty maps. Children never shown have no tag and are skipped.
     */
    private fun resetBetState(reload: Boolean = true, resetMoney: Boolean = false) {
        singleChangeCount = 0
        playNubs6h.clear()
        tvPlayNum.text ="0"
        leftMenuAdapter.selectedPositions.clear()
        this.playItemMaps.clear()
        this.playItem6HMap.clear()

        if (reload) {
            var pos = 0
            for (menu in menus) {
                // The tag is the menu's index, the same one showMenuFragment used when it added
                // the child.
                val fragment = childFragmentManager.findFragmentByTag(pos.toString())
                if (fragment != null) {
                    if (fragment is GameItemFragment) {
                        fragment.refreshItems()
                    } else if (fragment is GameItemFragment2) {
                        fragment.refreshAdapters()
                    } else if (fragment is NumberSelectFragment) {
                        fragment.refreshSelection()
                    }
                }
                pos++
            }
            leftMenuAdapter.notifyDataSetChanged()
        }
        if (resetMoney) {
            etMoney.setText("")
        }
    }

    //显示左侧菜单对应的页面
    private fun showMenuFragment(position: Int) {
        // Returns before any items have been applied. A position past the end is ignored.
        if (gameItemsResponse == null) return
        val total = gameItemsResponse!!.items.size
        if (total - 1 >= position) {
            val selectMenu = gameItemsResponse!!.items[position]
            val trans = childFragmentManager.beginTransaction()
            // A child is built only on first visit. Later visits reuse the tagged instance and
            // keep its views and state.
            var toShowFragment = childFragmentManager.findFragmentByTag(position.toString())
            if (toShowFragment == null) {
                toShowFragment = buildMenuFragment(position, selectMenu)
                trans.add(R.id.gameContentFrameLayout, toShowFragment, position.toString())
            }
            if (currentFragment != null) {
                currentFragment?.let { trans.hide(it) }
            }
            trans.show(toShowFragment)
            // Committed now so the child is attached and shown before currentFragment is set, and
            // before btnPlay or resetBetState look it up.
            trans.commitNowAllowingStateLoss()
            currentFragment = toShowFragment as BaseFragment
        }
    }

    //建立视图
    private fun buildMenuFragment(position: Int, selectMenu: GameItemsResponse.Menu): Fragment {
        return if ("hk" == gameCategory && gameItemsResponse!!.items[position].options.size != 0) {
            if (gameItemsResponse!!.items[position].page == "hesx") {
                val optionFragment = NumberSelectFragment.create(gameItemsResponse!!.items[position], playItem6HMap)
                optionFragment.itemListener = object : OptionSelectListener {
                    // The first key containing this menu's group title is replaced. Its options
                    // move into oldOptions and are stored again under a key rebuilt from the
                    // current item.
                    override fun onItemOptionSelected(item: GameItemsResponse.ItemsBean?, option: GameItemsResponse.OptionBean, isAdd: Boolean) {
                        val oldOptions = ArrayList<GameItemsResponse.OptionBean>()
                        val keysIt = playItem6HMap.keys.iterator()
                        while (keysIt.hasNext()) {
                            val key = keysIt.next()
                            // Matching is a substring test on the whole key, and the break stops
                            // after the first hit, so at most one key is replaced per call.
                            if (key.contains(selectMenu.groups[0].title)) {
                                oldOptions.clear()
                                oldOptions.addAll(playItem6HMap[key]!!)
                                playItem6HMap.remove(key)
                                playNubs6h.remove(key)
                                break
                            }
                        }
                        // When item is null, its fields are written into the key as the text
                        // "null".
                        var groupKey = selectMenu.groups[0].title + "@" + selectMenu.groups[0].group + "@" + item?.item + "@" + item?.title + "@" + item?.odds + "@" + item?.odds2 + "@" + selectMenu.special + "@" + position + "@"
                        // Example: restrictions [1,5] and limits [10,100] give
                        // "A@g@i1@T@2@3@s@2@1,5@10,100", ten fields. A matching maxItem adds an
                        // eleventh.
                        groupKey = (if (item != null && item.restrictions.size > 1) groupKey + item.restrictions[0] + "," + item.restrictions[1] else groupKey) + "@"
                        if (item != null && item.limits.size > 1) {
                            groupKey = groupKey + item.limits[0] + "," + item.limits[1]
                        }
                        // The extra field is the first restriction of maxItem0 or maxItem1, added
                        // only when the picked item's title equals theirs.
                        if (optionFragment.maxItem0 != null && item?.title == optionFragment.maxItem0?.title) {
                            groupKey = groupKey + "@" + optionFragment.maxItem0!!.restrictions[0]
                        } else if (optionFragment.maxItem1 != null && item?.title == optionFragment.maxItem1?.title) {
                            groupKey = groupKey + "@" + optionFragment.maxItem1!!.restrictions[0]
                        }
                        playItem6HMap[groupKey] = oldOptions
                        if (isAdd) {
                            playItem6HMap[groupKey]!!.add(option)
                        } else if (playItem6HMap[groupKey] != null) {
                            val toRemove = playItem6HMap[groupKey]!!.filter { option.title == it.title }
                            if (!toRemove.isEmpty()) {
                                playItem6HMap[groupKey]!!.remove(toRemove[0])
                            }
                        }
                        // Here each group counts as one bet, or none when no item is chosen,
                        // however many options it holds.
                        if (item == null) {
                            playNubs6h[groupKey] = 0
                            leftMenuAdapter.selectedPositions.remove(position)
                        } else {
                            playNubs6h[groupKey] = 1
                            leftMenuAdapter.selectedPositions.add(position)
                        }
                        updateTotalBetCount()
                        leftMenuAdapter.notifyItemChanged(position)
                    }

                    override fun onItemSelected(item: GameItemsResponse.ItemsBean, isAdd: Boolean) {
                        // The loop breaks right after remove, so the key iterator is not advanced
                        // after the map changes.
                        for (key in playItem6HMap.keys) {
                            if (key.contains(selectMenu.groups[0].title)) {
                                playItem6HMap.remove(key)
                                playNubs6h.remove(key)
                                break
                            }
                        }
                        if (isAdd) {
                            // Same field layout as the option-group keys above: fields 8 and 9
                            // are kept, empty when the item has no restrictions or limits.
                            var groupKey = selectMenu.groups[0].title + "@" + selectMenu.groups[0].group + "@" + item.item + "@" + item.title + "@" + item.odds + "@" + item.odds2 + "@" + selectMenu.special + "@" + position + "@"
                            if (item.restrictions.size > 1) {
                                groupKey = groupKey + item.restrictions[0] + "," + item.restrictions[1]
                            }
                            val ruleKey = if (item.limits.size > 1) groupKey + "@" + item.limits[0] + "," + item.limits[1] else groupKey + "@"
                            // The new key has no playNubs6h entry, so it adds no bets until
                            // options are counted for it.
                            playItem6HMap[ruleKey] = ArrayList()
                        }
                        // The number adapter refresh is posted to run after this callback returns,
                        // not inside it.
                        mHandler.post(Runnable {
                            optionFragment.numAdapter.notifyDataSetChanged()
                        })
                        leftMenuAdapter.selectedPositions.remove(position)
                        leftMenuAdapter.notifyItemChanged(position)
                        updateTotalBetCount()
                    }
                }
                optionFragment
            } else {
                val optionFragment2 = GameItemFragment2.newInstance(selectMenu, playItem6HMap)
                optionFragment2.listener = object : OptionSelectListener {
                    // Deselecting an item only removes its key. With isAdd false, no new key is
                    // written.
                    override fun onItemSelected(item: GameItemsResponse.ItemsBean, isAdd: Boolean) {
                        for (key in playItem6HMap.keys) {
                            if (key.contains(selectMenu.groups[0].title)) {
                                playItem6HMap.remove(key)
                                playNubs6h.remove(key)
                                break
                            }
                        }
                        if (isAdd) {
                            // Same field layout as the option-group keys above, so that index 8
                            // (restrictions) and index 9 (limits) line up with what
                            // onTitleOptionSelected and showConfirmDialog split out.
                            var groupKey = selectMenu.groups[0].title + "@" + selectMenu.groups[0].group + "@" + item.item + "@" + item.title + "@" + item.odds + "@" + item.odds2 + "@" + selectMenu.special + "@" + position
                            groupKey += "@"
                            groupKey = (if (item.restrictions.size > 1) groupKey + item.restrictions[0] + "," + item.restrictions[1] else groupKey) + "@"
                            if (item.limits.size > 1) {
                                groupKey = groupKey + item.limits[0] + "," + item.limits[1]
                            }
                            // Picking an item starts a fresh, empty option list. The menu is
                            // unmarked until onTitleOptionSelected sees enough options chosen.
                            playItem6HMap[groupKey] = ArrayList()
                        }
                        // The number adapter refresh is posted to run after this callback returns,
                        // not inside it.
                        mHandler.post {
                            optionFragment2.numAdapter.notifyDataSetChanged()
                        }
                        leftMenuAdapter.selectedPositions.remove(position)
                        leftMenuAdapter.notifyItemChanged(position)
                        updateTotalBetCount()
                    }

                    // No break here: every key whose text contains the title gets the option. Only
                    // list contents and other collections change, so iterating the key set stays
                    // valid.
                    override fun onTitleOptionSelected(title: String, option: GameItemsResponse.OptionBean, isAdd: Boolean) {
                        for (key in playItem6HMap.keys) {
                            if (key.contains(title)) {
                                val findLimitStr = key.split("@")
                                if (isAdd) {
                                    playItem6HMap[key]!!.add(option)
                                } else {
                                    val toRemove = playItem6HMap[key]!!.filter { option.title == it.title }
                                    if (!toRemove.isEmpty()) {
                                        playItem6HMap[key]!!.remove(toRemove[0])
                                    }
                                }
                                // Field 8 holds the restriction pair, and its first value is the
                                // minimum number of options. Once the selection reaches it, the
                                // menu is marked. The bet count becomes
                                // GameDataStore.combinations(selected, minimum), and the key is
                                // dropped from playNubs6h when that is 0.
                                if (findLimitStr.size > 8) {
                                    val findLimitArray = findLimitStr[8].split(",")
                                    if (findLimitArray.size > 1) {
                                        val startLimit = findLimitArray[0].toInt()
                                        // Example with restriction "3,5": two picked options leave
                                        // the menu unmarked, and a third marks it.
                                        if (playItem6HMap[key]!!.size >= startLimit) {
                                            leftMenuAdapter.selectedPositions.add(position)
                                        } else {
                                            leftMenuAdapter.selectedPositions.remove(position)
                                        }
                                        mHandler.post { leftMenuAdapter.notifyItemChanged(position) }
                                        val optionCount = GameDataStore.combinations(playItem6HMap[key]!!.size, startLimit)
                                        if (optionCount == 0) {
                                            playNubs6h.remove(key)
                                        } else {
                                            playNubs6h[key] = optionCount
                                        }
                                        updateTotalBetCount()
                                    }
                                    // A non-empty special field (index 6) also refreshes the
                                    // selected row of the type adapter.
                                    if (!TextUtils.isEmpty(findLimitStr[6])) {
                                        optionFragment2.typeAdapter.notifyItemChanged(optionFragment2.typeAdapter.selectedPosition)
                                    }
                                }
                            }
                        }
                    }
                }
                optionFragment2
            }
        } else {
            val fragment = GameItemFragment.newInstance(gameItemsResponse!!.items[position], gameCategory, playItemMaps, position)
            fragment.itemListener = object : TitleItemListener {
                // Each added item counts as one bet through singleChangeCount. The menu is marked
                // on the first item for this position.
                override fun onTitleItemSelected(itemTitle: String, item: GameItemsResponse.ItemsBean, isAdd: Boolean) {
                    if (isAdd) {
                        //将下注数据加入字典
                        if (playItemMaps.containsKey(itemTitle)) {
                            playItemMaps[itemTitle]!!.add(item)
                        } else {
                            playItemMaps[itemTitle] = arrayListOf(item)
                        }
                        //显示投注选项
                        if (!leftMenuAdapter.selectedPositions.contains(position)) {
                            leftMenuAdapter.selectedPositions.add(position)
                        }
                        singleChangeCount++
                    } else {
                        if (playItemMaps.containsKey(itemTitle)) {
                            // Only the first item with a matching title is removed.
                            val toRemove = playItemMaps[itemTitle]!!.filter { it.title == item.title }
                            if (!toRemove.isEmpty()) {
                                playItemMaps[itemTitle]!!.remove(toRemove[0])
                            }
                            // The menu marker stays while any remaining key starts with this
                            // menu's position ("<position>@group@title").
                            if (playItemMaps[itemTitle]!!.size == 0) {
                                playItemMaps.remove(itemTitle)
                                var needRemoveMenu = true
                                for (key in playItemMaps.keys) {
                                    if (key.startsWith("$position@")) {
                                        needRemoveMenu = false
                                        break
                                    }
                                }
                                if (needRemoveMenu) {
                                    leftMenuAdapter.selectedPositions.remove(position)
                                }
                            }
                        }
                        // The counter drops on every removal callback, whether or not a matching
                        // item was found.
                        singleChangeCount--
                    }
                    leftMenuAdapter.notifyItemChanged(position)
                    updateTotalBetCount()
                }
            }
            fragment
        }
    }
    //更新总注数显示
    fun updateTotalBetCount(): Int {
        // Example: singleChangeCount 3 and playNubs6h {k1: 1, k2: 10} give 14, which is shown and
        // returned. showConfirmDialog uses the return value as the bet count.
        var count = 0
        for (key in playNubs6h.keys) {
            count += playNubs6h[key]!!
        }
        tvPlayNum.text =  ( singleChangeCount + count).toString()
        return singleChangeCount+ count
    }
    private var singleChangeCount = 0
    private var lastClickTime: Long = 0
    //初始化当前游戏的菜单,网络刷新前先根据缓存刷新
    fun reloadData(){
        // The three cache reads run in order on a worker thread, each followed by a post to the
        // main thread. Network answers from loadData may land before or after these posts, and
        // whichever runs last sets the screen.
        thread {
            val data = GameDataStore.loadGameItems(gameCategory, gameCode)
            mHandler.post { applyItems(data) }

            val resultResponse = GameDataStore.loadGameResult(gameCategory, gameCode)
            mHandler.post { applyResult(resultResponse) }

            // context!! is read on the worker thread, so the fragment must still be attached when
            // this line runs.
            val categoryResponse = GameDataStore.loadGameCategories(context!!)
            mHandler.post { applyCategories(categoryResponse) }
        }

        // These run at once on the calling thread. The placeholders show until the first period
        // answer replaces them.
        applyNextResult(null)
        updateBetButton()
        loadData()
    }
    /**
     * Starts three independent requests. Only the items request reports back to the listener.
     */
    fun loadData(mListener: OnItemsLoadListener? = null) {
        loadNextResult()
        loadCategories()
        loadItems(mListener)
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun showConfirmDialog() {
        // Builds a fresh dialog each time. A detached fragment has no context and opens nothing.
        val context = context ?: return
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.s_dialog_game_play_confirm, null)
        val llContent = view.findViewById<LinearLayout>(R.id.llContent)
        //显示合计数量和总金额
        val tvTotalMoney = view.findViewById<TextView>(R.id.tvTotalMoney)
        val dialogLeftBtn = view.findViewById<TextView>(R.id.dialogLeftBtn)
        dialogRightBtn = view.findViewById<TextView>(R.id.dialogRightBtn)
        confirmDialog = TextDialog(context)
        confirmDialog!!.setContentView(view)
        confirmDialog!!.setTitle(context.getString(R.string.s_game_play_list))
        confirmDialog!!.setCancelable(true)

        llContent.removeAllViews()
        // btnPlay has already rejected empty text. The amount is parsed as a Double, and the rows
        // show it cut to an Int.
        val playMoney = etMoney.text.toString().toDouble()
        var ruleItem: TextView
        var index: Int
        // Every single item becomes one row named from key field 2 and the item title, with its
        // odds and the amount.
        for (key in playItemMaps.keys) {
            if (playItemMaps[key] == null)
                continue
            for (item in playItemMaps[key]!!) {
                ruleItem = TextView(context)
                val keyName = key.split("@")[2] + " - " + item.title
                val dataTitle = "【" + keyName + "】  @" + GameDataStore.trimTrailingZeros(item.odds) + " x " + playMoney.toInt()
                ruleItem.text = dataTitle
                ruleItem.setPadding(DimenUtil.dp(5), DimenUtil.dp(3), DimenUtil.dp(3), DimenUtil.dp(3))
                llContent.addView(ruleItem)
                //判断单项限红
                if (item.limits.size > 1) {
                    val min = item.limits[0]
                    val max = item.limits[1]
                    // The first item whose limits exclude the amount shows a toast and ends the
                    // method before any dialog is shown. For example, limits [10, 1000] with
                    // amount 5 stop here.
                    if (playMoney !in min.toDouble()..max.toDouble()) {
                        var toastNameStr = ""
                        if (key.split("@").size > 2) toastNameStr = key.split("@")[2] + " "
                        toastNameStr += "投注金额范围为" + item.limits[0] + "～" + item.limits[1]
                        ToastUtils.showShort(toastNameStr)
                        return
                    }
                }
            }
        }
        var playTitle: String
        // Option-group rows use key fields 0, 3, 4 and 9, so each key here must have at least ten
        // fields. All keys built in buildMenuFragment do.
        for (key in playItem6HMap.keys) {
            ruleItem = TextView(context)
            val limitArray = key.split("@")
            val typeName = limitArray[0]
            val ruleTitle = limitArray[3]
            val rowOdds = limitArray[4]
            playTitle = "【" + typeName + " - " + ruleTitle

            val limitStr = limitArray[9]
            val findLimitArray = limitStr.split(",")
            //判断单项限红
            if (findLimitArray.size > 1) {
                val min = findLimitArray[0].toInt()
                val max = findLimitArray[1].toInt()
                if (playMoney !in min.toDouble()..max.toDouble()) {
                    ToastUtils.showShort(typeName + "-" + ruleTitle + " " + "投注金额范围为" + findLimitArray[0] + "～" + findLimitArray[1])
                    return
                }
            }
            if (playItem6HMap[key] != null) {
                index = 0
                for (optionBean in playItem6HMap[key]!!) {
                    // Option titles are joined with commas and no spaces, directly after the rule
                    // title. For example, options x and y under rule T read "【A - Tx,y】".
                    playTitle += optionBean.title
                    playTitle += if (index != playItem6HMap[key]!!.size - 1) "," else ""
                    index++
                }
            }
            val dataTitle = playTitle + "】  @" + GameDataStore.trimTrailingZeros(rowOdds) + " x " + playMoney.toInt()
            ruleItem.text = dataTitle
            ruleItem.setPadding(DimenUtil.dp(5), DimenUtil.dp(3), DimenUtil.dp(3), DimenUtil.dp(3))
            llContent.addView(ruleItem)
        }

        // Example: 14 bets at an amount of 10 give a total of 140.
        val totalRuleCount = updateTotalBetCount()              //总注数
        val totalRuleMoney = totalRuleCount * playMoney         //总金额
        val allRule = "【合计】 总注数：$totalRuleCount  总金额：" + totalRuleMoney.toInt()

        val style = SpannableString(allRule)
        //正则表达式，提取字符串中的数字
        val pattern = Pattern.compile("[0-9]*")
        val matcher = pattern.matcher(allRule)
        while (matcher.find()) {
            val start = matcher.start() //正则表达式中组的开始索引
            val end = matcher.end()     //正则表达式中组的结束索引（不包括）
            val span = ForegroundColorSpan(context.getColorCompat(R.color.blue))
            style.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tvTotalMoney.text = style
        tvTotalMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        dialogLeftBtn.click { confirmDialog!!.dismiss() }
        // The current bets are saved for replay before the request is built. submitBets then reads
        // the same maps.
        dialogRightBtn.click {
            confirmDialog!!.dismiss()
            saveLastBets()
            submitBets(totalRuleCount)
        }
        confirmDialog?.show()
        //判断金额是否超出余额
        // The estimate takes every bet, single items and option groups alike.
        val money = playMoney * totalRuleCount
        // The confirm dialog is already showing at this point. When the total exceeds
        // UserSession.balance, a message dialog opens on top, and its right button also dismisses
        // the confirm dialog.
        if (money > UserSession.balance) {
            val dialog = TextDialog.Builder(context)
                    .setMessage(context.resources.getString(R.string.s_not_enough_money))
                    .setListener(object : OnDialogClickListener {
                        override fun onRightClick() {
                            confirmDialog?.dismiss()
                        }
                    })
                    .build()
            dialog.show()
        } else
            confirmDialog?.show()
    }

    //提交下注
    @SuppressLint("CheckResult")
    fun submitBets(ruleCount: Int) {
        // Each single item becomes "key field 1@item@odds". Each option group becomes
        // "group@item@odds@" followed by its comma-joined option codes.
        val ruleServer = ArrayList<String>()
        for (key in playItemMaps.keys) {
            val keyArray = key.split("@")
            for (item in playItemMaps[key]!!) {
                if (keyArray.size > 1)
                    ruleServer.add(keyArray[1] + "@" + item.item+"@"+item.odds)
            }
        }

        for (key in playItem6HMap.keys) {
            val keyArray = key.split("@")
            var playStr = ""
            // Only keys with more than four fields get a prefix. Shorter keys would send just the
            // option codes.
            if (keyArray.size > 4) {
                playStr = keyArray[1] + "@" + keyArray[2] + "@" + keyArray[4] + "@"
            }
            var playOption = ""
            for (option in playItem6HMap[key]!!) {
                playOption += option.option + ","
            }
            // Example: codes 01 and 05 give "g@i1@2@01,05". An empty option list gives "g@i1@2@",
            // because there is no comma to cut.
            ruleServer.add(playStr + playOption.substringBeforeLast(","))
        }

        // Sends the period stored by the last successful loadNextResult and the raw amount text.
        RetrofitClient.createService(HomeApi::class.java).placeBet(gameCode, period, ruleServer, etMoney.text.toString())
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<GamePlayToServiceResponse>(context!!, false) {
                    override fun onData(data: GamePlayToServiceResponse) {
                    }

                    override fun onServerError(code: Int, msg: String) {
                        TextDialog.Builder(this@GameFragment.context).setMessage(msg).build().show()
                    }

                    override fun onResultReceived(value: HttpRootResult<GamePlayToServiceResponse>) {
                        ToastUtils.showShort(value.msg)
                        (this@GameFragment.activity as GameActivity).onBetSuccess(ruleCount)
                    }

                    // The bet state is cleared whichever way the request ends through this
                    // observer.
                    override fun onFinish() {
                        resetBetState()
                    }
                })
    }

    //保存本次下注内容
    fun saveLastBets() {
        // Single-item bets are saved in every category; option-group bets only in "hk".
        GameDataStore.saveLastPlayChoices(gameCode, playItemMaps)
        if ("hk" == gameCategory) {
            GameDataStore.saveLastPlay6HChoices(gameCode, playItem6HMap)
        }
        //更新再次下注按钮状态
        updateBetButton()
    }

    //恢复上次下注内容
    private fun restoreLastBets() {
        // Rebuilds the state from the saved bets, replacing whatever is currently picked.
        singleChangeCount = 0
        playNubs6h.clear()
        playItemMaps.clear()
        playItem6HMap.clear()
        leftMenuAdapter.selectedPositions.clear()
        val lastBets = GameDataStore.loadLastPlayChoices(gameCode)
        if (lastBets != null) {
            for (key in lastBets.keys) {
                val list = lastBets[key]
                if (list != null) {
                    playItemMaps[key] = list
                    singleChangeCount += list.size
                    // The key's first field is parsed as the menu position to mark. For example,
                    // "3@..." marks menu 3.
                    leftMenuAdapter.selectedPositions.add(key.split("@")[0].toInt())
                }
            }
        }
        if ("hk" == gameCategory) {
            val lastOptionBets = GameDataStore.loadLastPlay6HChoices(gameCode)
            if (lastOptionBets != null) {
                for (key in lastOptionBets.keys) {
                    val list = lastOptionBets[key]
                    if (list != null) {
                        playItem6HMap[key] = list
                        // Option-group keys carry their menu position in field 7.
                        leftMenuAdapter.selectedPositions.add(key.split("@")[7].toInt())
                    }
                    val keyArray = key.split("@")
                    // Keys with more than 9 fields whose group code is "hesx" always count as one
                    // bet. Other keys recompute their count from the option count and the minimum
                    // in field 8, as onTitleOptionSelected does.
                    if (keyArray.size > 9 && "hesx" == keyArray[1]) {
                        playNubs6h[key] = 1
                        continue
                    }
                    val limitArray = keyArray[8].split(",")
                    playNubs6h[key] = GameDataStore.combinations(playItem6HMap[key]!!.size, limitArray[0].toInt())
                }
            }
        }
        leftMenuAdapter.notifyDataSetChanged()
        updateTotalBetCount()
        // Children are redrawn from the restored maps. Menus never opened have no child and are
        // skipped.
        for (i in 0 until menus.size) {
            val fragment = childFragmentManager.findFragmentByTag(i.toString())
            if (fragment is GameItemFragment) {
                fragment.adapter.notifyDataSetChanged()
            } else if (fragment is GameItemFragment2) {
                fragment.refreshAdapters()
            } else if (fragment is NumberSelectFragment) {
                fragment.refreshSelection()
            }
        }
    }

    /**
     * "hk" enables replay when either saved map exists. Other categories need the single-item
     * save.
     */
    private fun updateBetButton() {
        if ("hk" == gameCategory) {
            if (GameDataStore.loadLastPlayChoices(gameCode) == null && GameDataStore.loadLastPlay6HChoices(gameCode) == null) {
                btnPlayAgain.isEnabled = false
                btnPlayAgain.setBackgroundResource(R.drawable.s_shape_bg_play_invalid)
                return
            }
            btnPlayAgain.isEnabled = true
            btnPlayAgain.setBackgroundResource(R.drawable.s_shape_bg_play)
        } else {
            if (GameDataStore.loadLastPlayChoices(gameCode) == null) {
                btnPlayAgain.isEnabled = false
                btnPlayAgain.setBackgroundResource(R.drawable.s_shape_bg_play_invalid)
                return
            }
            btnPlayAgain.isEnabled = true
            btnPlayAgain.setBackgroundResource(R.drawable.s_shape_bg_play)
        }
    }

    /**
     * Removes the children tagged by the current items list. It must run before gameItemsResponse
     * is replaced so the tags still match.
     */
    private fun clearFragments() {
        if (gameItemsResponse == null || gameItemsResponse!!.items.isEmpty()) return
        val trans = childFragmentManager.beginTransaction()
        var pos = 0
        for (menu in gameItemsResponse!!.items) {
            val fragment = childFragmentManager.findFragmentByTag(pos.toString())
            if (fragment != null) {
                trans.remove(fragment)
            }
            pos++
        }
        trans.commitNowAllowingStateLoss()
    }

    private fun setLiveVisible(isVisible :Boolean){
        // The short-circuit order means the live value is read only when showing is requested and
        // a web view exists. Hiding loads an empty page and brings back the last-draw panels.
        if (mWebView == null || !isVisible || TextUtils.isEmpty(nextResultResponse.live)) {
            mWebView?.loadUrl( "")
            mWebView?.visibility=View.GONE
            ivCloseWeb.visibility=View.GONE
            rlLastIssueLeft.visibility = View.VISIBLE
            rlLastIssue.visibility = View.VISIBLE
        } else {
            mWebView!!.visibility=View.VISIBLE
            ivCloseWeb.visibility=View.VISIBLE
            rlLastIssueLeft.visibility = View.GONE
            rlLastIssue.visibility = View.GONE
            // The stored live value gets "http:" prepended before it is loaded.
            mWebView!!.loadUrl( "http:" + nextResultResponse.live)
            mWebView!!.performClick()
        }
    }
    override fun onPause() {
        super.onPause()
        // Leaving the screen stops any live page and restores the last-draw panels.
        setLiveVisible(false)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Removes the countdown and every pending retry or posted apply step, so none run after
        // destroy. The network calls end on their own through bindUntilEvent(DESTROY).
        mHandler.removeCallbacksAndMessages(null)
    }
}
