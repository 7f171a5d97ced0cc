/*
 * Lists the user's balance in each game and lets them move credit into or out of a game through
 * the server, reloading the list after every successful transfer. onCreate connects the adapter's
 * up and down callbacks to the transfer requests, then either loads balances or opens the login
 * screen for a result. If that login returns without a session, the screen closes. While the
 * screen is in use, a listener registered with CountdownTimer writes the pushed balance into the
 * title. Every request is bound to the DESTROY event, so its callbacks stop once the activity is
 * destroyed.
 */
package com.talviren.ttzclib.module.gamek3.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ttzclib.R
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.talviren.ttzclib.entity.gamek3.LotteryGameBalance
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.module.gamek3.adapter.ScoreChangeAdapter
import com.talviren.ttzclib.module.gamek3.api.GameService
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_k3_score_change.*

import java.util.ArrayList

class ScoreChangeActivity:BaseActivity() {

    /**
     * The request code passed to the login screen; onActivityResult matches it to pick out the
     * login result from any other result.
     */
    private val loginRequestCode = 10000

    /**
     * Called by CountdownTimer with a balance. The title is only rewritten while a session exists
     * and the activity is not destroyed, so a late callback never touches the views of a finished
     * screen.
     */
    private val balanceListener = object : CountdownTimer.BalanceListener {
        @SuppressLint("SetTextI18n")
        override fun onBalanceChanged(balance: Double) {
            if (UserSession.isLoggedIn && !isDestroyed) {
                tvTitleText.setTitleText("额度转换(余额 : ${MoneyFormatter.format(balance)})")
            }
        }
    }

    /**
     * The adapter holds this same list instance. loadBalances refills it in place and then
     * notifies the adapter, so it must not be reassigned.
     */
    val balances = ArrayList<LotteryGameBalance>()
    lateinit var adapter: ScoreChangeAdapter

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_score_change)
        tvTitleText.setTitleText("额度转换")
        scoreRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ScoreChangeAdapter(this, balances)
        scoreRecyclerView.adapter = adapter
        // The up callback moves coin into the game with the given id, and the down callback moves
        // it out. Both values are passed on to the server as strings, unchanged.
        adapter.listener = object : ScoreChangeAdapter.BetListener {
            override fun onAmountUp(id: String, coin: String) {
                transferIn(id, coin)
            }

            override fun onAmountDown(id: String, coin: String) {
                transferOut(id, coin)
            }
        }

        if (UserSession.isLoggedIn) {
            loadBalances()
        } else {
            LoginActivity.startForResult(this, loginRequestCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Added on each resume and removed again in onStop, so the title follows the balance only
        // while the screen is in use.
        CountdownTimer.balanceListeners.add(balanceListener)
        if (UserSession.isLoggedIn) {
            CountdownTimer.addZeroCountdown()
        }
    }

    override fun onStop() {
        super.onStop()
        CountdownTimer.balanceListeners.remove(balanceListener)
    }

    private fun loadBalances() {
        ApiClient.create(GameService::class.java)
            .getUserCoins()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<ArrayList<LotteryGameBalance>>(this, false) {
                // An empty response leaves the previous rows on screen instead of clearing them.
                override fun onSuccess(value: ArrayList<LotteryGameBalance>) {
                    if (value.isNotEmpty()) {
                        balances.clear()
                        balances.addAll(value)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
    }

    private fun transferIn(id: String, coin: String) {
        ApiClient.create(GameService::class.java)
            .upCoin(id, coin)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<String>(this, false) {
                // Shows the server's message, reloads the per-game list and then calls
                // CountdownTimer.addZeroCountdown. transferOut repeats the same three steps.
                override fun onSuccess(value: String) {
                    ToastUtils.showShort(value)
                    loadBalances()
                    CountdownTimer.addZeroCountdown()
                }
            })
    }

    private fun transferOut(id: String, coin: String) {
        ApiClient.create(GameService::class.java)
            .downCoin(id, coin)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpObserver<String>(this, false) {
                override fun onSuccess(value: String) {
                    ToastUtils.showShort(value)
                    loadBalances()
                    CountdownTimer.addZeroCountdown()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login request is handled here. A session reloads the list, and no session
        // finishes the screen, so it never stays open while logged out.
        if (requestCode == loginRequestCode) {
            if (UserSession.isLoggedIn) {
                loadBalances()
            } else {
                finish()
            }
        }
    }
}
