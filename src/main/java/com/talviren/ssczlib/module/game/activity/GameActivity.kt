/*
 * Hosts the game screen: it reuses or creates the GameFragment in gameFrameLayout and shows the
 * user's name and balance above it. Pull-to-refresh calls the fragment's loadData and stops the
 * spinner when the fragment reports back. The balance is shown first from UserSession and then
 * replaced by the value fetched from the server. This happens on open, after a bet, after the
 * result of request 1000, and on the first resume after setActive(false). The public setters let
 * other code change the title, turn off the refresh gesture and mark when the balance must be
 * fetched again.
 */
package com.talviren.ssczlib.module.game.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.entity.BalanceResponse
import com.talviren.ssczlib.module.game.fragment.GameFragment
import com.talviren.ssczlib.module.game.select.OnItemsLoadListener
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_activity_game.*

/**
 * 彩票游戏界面: hosts one GameFragment under the title bar, whose right button opens the drawer of
 * all games. Pulling down reloads the game's round and play items.
 */
class GameActivity : BaseActivity() {
    private lateinit var gameFragment: GameFragment

    /**
     * False while the user is away recharging; the balance is fetched again on return.
     */
    private var active = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_game)
        val name = intent.getStringExtra("name")
        gameTitle.setTitleText(name)
        // After a configuration change the fragment manager restores the fragment that is already
        // in gameFrameLayout, so it is looked up first; always adding a new one would stack a
        // second GameFragment over it.
        val fragment = supportFragmentManager.findFragmentById(R.id.gameFrameLayout) as GameFragment?
        gameFragment = fragment ?: GameFragment.newInstance(name, intent.getStringExtra("game"), intent.getStringExtra("category"))
        // Only a newly created fragment is added; a restored one is already attached.
        if (fragment == null) {
            supportFragmentManager.beginTransaction().add(R.id.gameFrameLayout, gameFragment).commit()
        }
        // The spinner is cleared in onLoaded for true and for false alike, so a failed load also
        // stops it.
        gameRefreshLayout.setOnRefreshListener {
            gameFragment.loadData(object : OnItemsLoadListener {
                override fun onLoaded(success: Boolean) {
                    gameRefreshLayout.isRefreshing = false
                }
            })
        }
        refreshUserInfo()
    }

    // The title bar's right button opens or closes the fragment's games drawer.
    override fun titleRightBtnClick(view: View) {
        gameFragment.toggleDrawer()
    }

    fun setGameName(name: String, code: String) {
        gameTitle.setTitleText(name)
    }

    // With false the pull gesture is off until something turns it back on, such as the return from
    // request 1000.
    fun setRefreshEnabled(enabled: Boolean) {
        gameRefreshLayout.isEnabled = enabled
    }

    // With false, the next onResume sets the flag back to true and fetches the balance once.
    fun setActive(active: Boolean) {
        this.active = active
    }

    fun onBetSuccess(ruleCount: Int) {
        refreshUserInfo()
    }

    /**
     * Shows the session's balance at once, then the one fetched from the server.
     */
    fun refreshUserInfo() {
        // Logged out means no sid, so the balance line is blanked and no request is sent.
        if (!UserSession.isLoggedIn) {
            tvGameBalance.text = ""
            return
        }
        // The stored balance is shown first so the line is not empty while the request runs.
        showBalance()
        // The observer gets no context, so no loading dialog is shown; with shouldShowToast false,
        // neither server errors nor network failures raise a toast.
        RetrofitClient.createService(HomeApi::class.java).getUserBalance()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<BalanceResponse>() {
                override fun onData(value: BalanceResponse) {
                    // The value is stored in UserSession first so that showBalance and other
                    // screens read the same balance.
                    UserSession.balance = value.balanceResult.balance
                    showBalance()
                }

                override fun shouldShowToast(): Boolean = false
            })
    }

    private fun showBalance() {
        tvGameBalance.text = "${UserSession.username}  余额：${MoneyFormatter.format(UserSession.balance)}"
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before fetching, so later resumes do not fetch again.
        if (!active) {
            active = true
            refreshUserInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both steps run whatever the result code is; if the login was cancelled, refreshUserInfo
        // just blanks the balance line.
        super.onActivityResult(requestCode, resultCode, data)
        // 1000: the login opened by the play button of GameFragment.
        if (requestCode == 1000) {
            setRefreshEnabled(true)
            refreshUserInfo()
        }
    }

    companion object {
        fun start(context: Context, game: String, name: String, category: String) {
            val intent = Intent(context, GameActivity::class.java)
                .putExtra("game", game).putExtra("name", name).putExtra("category", category)
            // startActivity from a non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
