/*
 * Shows a three-column grid of games fetched from the server for the service named in the launch
 * intent, and opens a clicked game in QipaiWebActivity. onCreate reads the "name" and "service"
 * extras, hands pokerList to the adapter and then calls loadPokers, whose response refills that
 * list through showPokers. If the user is not logged in, a click starts login for a result, and
 * onActivityResult opens the stored game once login has succeeded.
 */
package com.talviren.ssczlib.module.game.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.entity.PokerGameResponse
import com.talviren.ssczlib.module.game.adapter.PokerGameAdapter
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_activity_poker_list.*

class PokerListActivity : BaseActivity() {
    lateinit var adapter: PokerGameAdapter
    // Set only from the "service" extra in onCreate. It is sent both with the game-list request
    // and with every game launch.
    var service = ""
        private set
    // Holds the id of the last clicked game, so the game can still be opened after the login
    // screen returns.
    var gameName = ""
    // The adapter holds this same list instance, so showPokers changes its contents in place
    // instead of replacing it.
    private val pokerList = ArrayList<PokerGameResponse.PokerBean>()
    // Matched against requestCode in onActivityResult to recognise the return from login.
    private val loginRequestCode = 10000 // 登录的请求code
    override fun titleLeftBtnClick(view: View) {
        super.titleLeftBtnClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_poker_list)
        pokerTitle.setTitleText(intent.getStringExtra("name"))
        service = intent.getStringExtra("service")
        pokerRecyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = PokerGameAdapter(this, pokerList)
        pokerRecyclerView.adapter = adapter

        adapter.listener = object : PokerGameAdapter.OnPokerClickListener {
            override fun onPokerClick(id: String) {
                // Stored before the login check so onActivityResult can use the id once login has
                // finished.
                gameName = id
                if (UserSession.isLoggedIn) {
                    QipaiWebActivity.start(this@PokerListActivity, service, id)
                } else {
                    LoginActivity.startForResult(this@PokerListActivity, loginRequestCode)
                }
            }
        }

        loadPokers()
    }

    /**
     * 加载棋牌
     */
    private fun loadPokers() {
        // bindUntilEvent ends the subscription when the activity is destroyed, so showPokers is
        // not called after that point.
        RetrofitClient.createService(HomeApi::class.java)
            .getPokerGames(service)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<PokerGameResponse>() {
                override fun onData(value: PokerGameResponse) {
                    showPokers(value)
                }
            })
    }

    private fun showPokers(value: PokerGameResponse) {
        // A null or empty games list leaves the grid unchanged. For example, a response with no
        // games keeps the games already shown.
        if (value.games != null && !value.games.isEmpty()) {
            pokerList.clear()
            pokerList.addAll(value.games)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. Whether to go on is decided by UserSession.isLoggedIn alone.
        if (loginRequestCode == requestCode && UserSession.isLoggedIn) {
            QipaiWebActivity.start(this, service, gameName)
        }
    }

    companion object {
        /**
         * Puts "service" and "name" into the intent. onCreate reads both of them.
         */
        fun start(context: Context, service: String, name: String) {
            context.startActivity(
                Intent(context, PokerListActivity::class.java).putExtra(
                    "service",
                    service
                ).putExtra("name", name)
            )
        }
    }
}
