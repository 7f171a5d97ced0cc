/*
 * Runs betting on one lottery at a time. open() sets gameId and gameType, shows any cached menu
 * and then the server's menu through showMenu, and calls loadRound. showRound sets secondsLeft,
 * which tick counts down before it fetches the next round. Picks live in playItemMaps; showPicks
 * summarises them, bet() sends them, and they are saved per gameId on pause and before switching
 * lotteries. A logged-out user goes to login first, and the screen closes if the user is still
 * logged out afterwards.
 */
package com.talviren.ttzclib.module.gamek3.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.gson.Gson
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.DimenUtil
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3GameResponce
import com.talviren.ttzclib.entity.gamek3.K3GameResponce.Menu.MenuItem.MenuItemPlay
import com.talviren.ttzclib.entity.gamek3.K3NewLotteryResponce
import com.talviren.ttzclib.entity.gamek3.K3PlayGameResponce
import com.talviren.ttzclib.module.gamek3.adapter.K3MenuAdapter
import com.talviren.ttzclib.module.gamek3.adapter.LeftMenuAdapter
import com.talviren.ttzclib.module.gamek3.adapter.odds.listener.OddsItemListener
import com.talviren.ttzclib.module.gamek3.api.GameService
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer
import com.talviren.ttzclib.module.gamek3.banner.GameConfig
import com.talviren.ttzclib.module.gamek3.home.OddsFragment
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_k3_game.*

/**
 * Betting on one lottery: the round and its countdown, the last draw, the play categories (left)
 * with their odds (OddsFragment), the picks, the amount per pick and the bet. The title opens the
 * menu of lotteries to switch to.
 */
class GameK3Activity : BaseActivity() {
    // gameId is the key for saved picks and for the bet request. gameType instead selects the
    // cached menu and the menu and round requests, and is passed to OddsFragment.
    private var gameId = 0
    private var gameType = 0
    // Both lists are also held by their adapters, so showMenu changes them in place and then
    // notifies.
    private val menus = ArrayList<K3GameResponce.Menu>()
    private val games = ArrayList<K3GameResponce.GameBean>()
    // Picks per category: each key is a left-menu position as text, mapped to the plays picked
    // there. open() loads the map saved for the gameId.
    private var playItemMaps = HashMap<String, ArrayList<MenuItemPlay>>()
    private lateinit var leftAdapter: LeftMenuAdapter
    // Null until a menu with at least one category is shown, hence the ?. calls.
    private var oddsFragment: OddsFragment? = null
    // Seconds until the current round closes, as last sent by the server and counted down by tick.
    private var secondsLeft = 0
    private val handler = Handler()

    private val tick = object : Runnable {
        override fun run() {
            // Example: a time of 3 shows 2, 1 and 0 a second apart, and the next run asks for a
            // new round. A time of 0 or less asks again after one second.
            if (secondsLeft > 0) {
                secondsLeft--
                tvCountdown.text = GameConfig.formatDuration(secondsLeft)
                handler.postDelayed(this, 1000)
            } else {
                // loadRound does not post tick itself; the count resumes only when a reply reaches
                // showRound.
                loadRound()
            }
        }
    }

    // Registered only between onStart and onStop, so it can update the label only while the screen
    // is visible.
    private val balanceListener = object : CountdownTimer.BalanceListener {
        override fun onBalanceChanged(coin: Double) {
            tvGameBalance.text = MoneyFormatter.format(coin)
        }
    }

    private val oddsListener = object : OddsItemListener {
        // The arguments are ignored; every pick change recomputes the marks and the count from
        // playItemMaps.
        override fun onItemTitleSelected(itemTitle: String, item: MenuItemPlay, selected: Boolean) {
            showPicks()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_game)
        btnBack.setOnClickListener { finish() }
        tvGameTitle.setOnClickListener {
            rvGameMenu.visibility = if (rvGameMenu.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        btnReset.setOnClickListener {
            oddsFragment?.reset()
            showPicks()
        }
        btnBet.setOnClickListener { bet() }

        rvGameMenu.layoutManager = LinearLayoutManager(this)
        val menuAdapter = K3MenuAdapter(this, games)
        menuAdapter.listener = object : K3MenuAdapter.ChooseListener {
            override fun onChoose(bean: K3GameResponce.GameBean.DataBean, gameTitle: String) {
                rvGameMenu.visibility = View.GONE
                // Saves the picks under the old gameId before open() switches gameId and loads the
                // new lottery's picks.
                GameConfig.savePlayItems(gameId, playItemMaps)
                open(bean.id, bean.type, bean.title)
            }
        }
        rvGameMenu.adapter = menuAdapter

        rvLeftMenu.layoutManager = LinearLayoutManager(this)
        leftAdapter = LeftMenuAdapter(this, menus)
        leftAdapter.listener = object : LeftMenuAdapter.MenuSelectListener {
            override fun onMenuClick(position: Int, menu: K3GameResponce.Menu) {
                oddsFragment?.refreshData(menu.played, gameType, position)
            }
        }
        rvLeftMenu.adapter = leftAdapter

        // This runs after both adapters are set, because open() can reach showMenu, which uses the
        // lateinit leftAdapter.
        if (UserSession.isLoggedIn) {
            open(intent.getIntExtra("id", 0), intent.getIntExtra("type", 0), intent.getStringExtra("title") ?: "")
        } else {
            LoginActivity.startForResult(this, GameConfig.loginRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from login: opens the lottery from the same extras if the session is now logged in,
        // and closes the screen otherwise.
        if (requestCode == GameConfig.loginRequestCode) {
            if (UserSession.isLoggedIn) {
                open(intent.getIntExtra("id", 0), intent.getIntExtra("type", 0), intent.getStringExtra("title") ?: "")
            } else {
                finish()
            }
        }
    }

    /** Shows a lottery: its cached menu at once, then the server's menu and round. */
    private fun open(id: Int, type: Int, title: String) {
        gameId = id
        gameType = type
        tvGameTitle.text = title
        tvGameBalance.text = MoneyFormatter.format(UserSession.balance.toDouble())
        // The shown balance is the session's until the server's arrives, as on the home tab.
        CountdownTimer.addZeroCountdown()
        playItemMaps = GameConfig.loadPlayItems(id) ?: HashMap()
        val cache = GameConfig.getCacheFileForType(type.toString(), this)
        // A cached menu is shown at once and an unreadable cache is ignored; the server reply,
        // when it arrives, goes through showMenu again.
        if (!TextUtils.isEmpty(cache)) {
            try {
                showMenu(Gson().fromJson(cache, K3GameResponce::class.java))
            } catch (e: Exception) {
            }
        }
        ApiClient.create(GameService::class.java).placeLotteryBet(type)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<K3GameResponce>(this, false) {
                override fun onSuccess(value: K3GameResponce) {
                    showMenu(value)
                }
            })
        loadRound()
    }

    private fun showMenu(value: K3GameResponce) {
        // Each call rebuilds both lists and a fresh OddsFragment for the first category, so the
        // cached menu and then the server's can each pass through.
        games.clear()
        games.addAll(value.game)
        rvGameMenu.adapter?.notifyDataSetChanged()
        menus.clear()
        menus.addAll(value.menu)
        leftAdapter.selectedIndex = 0
        leftAdapter.notifyDataSetChanged()
        if (menus.isEmpty()) return
        val fragment = OddsFragment.newInstance(menus[0], gameType, 0, playItemMaps) as OddsFragment
        fragment.listener = oddsListener
        oddsFragment = fragment
        // commitAllowingStateLoss lets a reply that arrives after the state is saved still swap
        // the fragment instead of throwing IllegalStateException.
        supportFragmentManager.beginTransaction().replace(R.id.flOdds, fragment).commitAllowingStateLoss()
        showPicks()
    }

    private fun loadRound() {
        // Cancels a pending tick so the old countdown stops while the next round is fetched.
        handler.removeCallbacks(tick)
        ApiClient.create(GameService::class.java).getLotteryTime(gameType)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<K3NewLotteryResponce>(this, false) {
                override fun onSuccess(value: K3NewLotteryResponce) {
                    showRound(value)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun showRound(value: K3NewLotteryResponce) {
        tvIssue.text = "第${value.issue}期"
        tvLastIssue.text = "第${value.last_issue}期开奖"
        llLastNumber.removeAllViews()
        val size = DimenUtil.dp(24)
        // Example: "1, 4,6" gives three 24dp dice for 1, 4 and 6. Blank pieces are skipped, and a
        // piece that is not a number throws NumberFormatException.
        value.last_number.split(",").filter { it.isNotBlank() }.forEach {
            val dice = ImageView(this)
            dice.setImageResource(GameConfig.getDiceIcon(it.trim().toInt()))
            llLastNumber.addView(dice, LinearLayout.LayoutParams(size, size))
        }
        secondsLeft = value.time
        tvCountdown.text = GameConfig.formatDuration(secondsLeft)
        handler.postDelayed(tick, 1000)
    }

    @SuppressLint("SetTextI18n")
    private fun showPicks() {
        // Keys must parse as Int. Example: "0" with two plays, "2" with none and "3" with one mark
        // positions 0 and 3 and show 3 picks.
        leftAdapter.selectedPositions.clear()
        playItemMaps.forEach { (key, list) -> if (list.isNotEmpty()) leftAdapter.selectedPositions.add(key.toInt()) }
        leftAdapter.notifyDataSetChanged()
        tvPicked.text = "已选${playItemMaps.values.sumBy { it.size }}注"
    }

    private fun bet() {
        // All categories' picks go in one request: plays with ids "11" and "12" are sent as
        // "11,12", and the amount goes as the trimmed text.
        val picks = playItemMaps.values.flatten()
        val amount = etAmount.text.toString().trim()
        // Picks are checked before the amount, so with neither set only the choose-play message
        // shows.
        if (picks.isEmpty()) {
            ToastUtils.showShort(getString(R.string.k3_choose_play))
            return
        }
        if (amount.isEmpty()) {
            ToastUtils.showShort(getString(R.string.game_input_coin))
            return
        }
        ApiClient.create(GameService::class.java).requestBet(gameId, picks.joinToString(",") { it.id }, amount)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<K3PlayGameResponce>(this, true) {
                override fun onSuccess(value: K3PlayGameResponce) {
                    ToastUtils.showShort("下注成功")
                    // The server's balance replaces both the session value and the label.
                    UserSession.balance = value.coin.toFloat()
                    tvGameBalance.text = MoneyFormatter.format(value.coin)
                    oddsFragment?.reset()
                    showPicks()
                    // The balance is asked again once the round is drawn.
                    CountdownTimer.addCountdown(secondsLeft)
                }
            })
    }

    override fun onStart() {
        super.onStart()
        CountdownTimer.balanceListeners.add(balanceListener)
    }

    override fun onStop() {
        super.onStop()
        CountdownTimer.balanceListeners.remove(balanceListener)
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause lets open() restore these picks the next time this gameId is
        // shown.
        GameConfig.savePlayItems(gameId, playItemMaps)
    }

    override fun onDestroy() {
        // Stops tick so it cannot touch views after the activity is gone.
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context, id: Int, type: Int, title: String) {
            context.startActivity(Intent(context, GameK3Activity::class.java)
                .putExtra("id", id).putExtra("type", type).putExtra("title", title))
        }
    }
}
