/*
 * Lets a logged-in user move balance into or out of the services passed in the "data" extra, and
 * shows the current balance in the title. onCreate sends a logged-out user to login and otherwise
 * shows the balance; the service list is built in both cases. A submit from the adapter calls
 * transferCoins. That method parses the amount, posts the transfer and, on success, changes
 * UserSession.balance locally before refreshing the row and the title. If the user comes back from
 * login still logged out, the activity finishes.
 */
package com.talviren.ssczlib.module.game.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.entity.HomePokerResponse
import com.talviren.ssczlib.module.game.adapter.ScoreChangeAdapter
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_activity_score_change.*

class ScoreChangeActivity : BaseActivity() {
    lateinit var list: ArrayList<HomePokerResponse.ServicesBean>
    lateinit var adapter: ScoreChangeAdapter
    private val loginRequestCode = 10000 // 登录的请求code
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_score_change)
        if (!UserSession.isLoggedIn) {
            LoginActivity.startForResult(this, loginRequestCode)
        } else {
            showBalance()
        }

        // Filled from the parcelable list that start puts under "data".
        list = intent.getParcelableArrayListExtra("data")
        scoreRecyclerView.layoutManager = LinearLayoutManager(this)
        val arrayList = ArrayList<HomePokerResponse.ServicesBean>()
        // Copies every service except the last one. For example, four services give three rows,
        // and a list with one entry or none gives an empty adapter.
        for ((index, it) in list.withIndex()) {
            //去掉最后一项
            if (index < list.size - 1) {
                arrayList.add(it)
            }
        }
        adapter = ScoreChangeAdapter(this, arrayList)
        scoreRecyclerView.adapter = adapter
        // The adapter reports the service, the transfer type, the typed amount text and the row
        // position. All of these go unchanged to transferCoins.
        adapter.submitListener = object : ScoreChangeAdapter.OnSubmitListener {
            override fun onSubmit(service: String, type: String, coin: String, position: Int) {
                transferCoins(service, type, coin, position)
            }
        }
    }

    private fun showBalance() {
        // Formats the balance held in UserSession. It runs after login, on create when already
        // logged in, and after each successful transfer.
        tvTitleText.setTitleText("额度转换(余额：${MoneyFormatter.format(UserSession.balance)})")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * 转换额度
     */
    private fun transferCoins(service: String, type: String, coin: String, position: Int) {
        val amount: Float
        try {
            // Text that is not a number, including empty text, shows a toast and returns before
            // any request is sent.
            amount = coin.toFloat()
        } catch (e: Exception) {
            ToastUtils.showShort("输入异常")
            return
        }
        RetrofitClient.createService(HomeApi::class.java)
            .transferMoney(service, type, amount)
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<Any>(this, true) {
                override fun onData(value: Any) {
                    // The local balance is adjusted by amount without fetching it again. "in" subtracts
                    // and any other type adds. For example, a balance of 100 with "in" 30 becomes
                    // 70, and "out" 30 becomes 130.
                    if (type == "in") {//转入
                        ToastUtils.showShort("上分成功")
                        //更新当前用户的余额
                        UserSession.balance =
                            UserSession.balance - amount
                    } else {//转出
                        ToastUtils.showShort("退分成功")
                        UserSession.balance =
                            UserSession.balance + amount
                    }
                    // Uses the same service and position that onSubmit reported, so only the row
                    // that made the transfer is refreshed.
                    adapter.refreshBalance(service, position)
                    showBalance()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored and the login state is read again. If the user is still logged
        // out, the activity finishes, because it needs a balance.
        if (requestCode == loginRequestCode) {
            if (UserSession.isLoggedIn) {
                showBalance()
            } else {
                finish()
            }
        }
    }

    companion object {
        /**
         * The whole list is passed on. onCreate leaves out the last entry only when it builds the
         * rows.
         */
        fun start(context: Context, list: ArrayList<HomePokerResponse.ServicesBean>) {
            context.startActivity(
                Intent(context, ScoreChangeActivity::class.java).putParcelableArrayListExtra("data",list)
            )
        }
    }
}
