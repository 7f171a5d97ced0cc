/*
 * Shows the user centre: each entry starts its own screen, and the name and balance are shown from
 * UserSession, then refreshed from the server. The fragment does this when its view is created and
 * again each time it becomes visible while logged in. Logout clears the session and asks the host
 * SsczActivity to check its first tab. The score-change entry first fetches the poker services and
 * passes on the open ones.
 */
package com.talviren.ssczlib.module.game.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.android.FragmentEvent
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.SsczActivity
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.callback.LogoutCallback
import com.talviren.ssczlib.entity.BalanceResponse
import com.talviren.ssczlib.entity.HomePokerResponse
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity
import com.talviren.ssczlib.module.game.activity.ScoreChangeActivity
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.module.usercenter.activity.BettingRecordActivity
import com.talviren.ssczlib.module.usercenter.activity.GameRulesActivity
import com.talviren.ssczlib.module.usercenter.activity.ReappearanceRecordActivity
import com.talviren.ssczlib.module.usercenter.activity.RechargeRecordActivity
import com.talviren.ssczlib.module.usercenter.activity.SaveSsczQrCodeActivity
import com.talviren.ssczlib.module.usercenter.activity.UpdateWithdrawalPwdActivity
import com.talviren.ssczlib.module.usercenter.activity.UserMessageActivity
import com.talviren.ssczlib.module.usercenter.activity.WithdrawalRecordActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import kotlinx.android.synthetic.main.s_fragment_user_center.*

/**
 * 我的: the user's name and balance, money actions and the entries to the user-centre screens.
 * SsczActivity shows it only while logged in.
 */
class UserCenterFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_fragment_user_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One context is captured here for all of the click handlers below.
        val ctx = view.context
        ViewClickUtils.click(tvChongZhi) { startActivity(Intent(ctx, ChongZhiActivity::class.java)) }
        ViewClickUtils.click(tvTiKuan) { startActivity(Intent(ctx, TiKuanActivity::class.java)) }
        ViewClickUtils.click(tvScoreChange) { openScoreChange() }
        ViewClickUtils.click(tvBettingRecord) { BettingRecordActivity.start(ctx) }
        ViewClickUtils.click(tvRechargeRecord) { RechargeRecordActivity.start(ctx) }
        ViewClickUtils.click(tvWithdrawalRecord) { WithdrawalRecordActivity.start(ctx) }
        ViewClickUtils.click(tvReappearanceRecord) { ReappearanceRecordActivity.startActivity(ctx) }
        ViewClickUtils.click(tvUserMessage) { UserMessageActivity.start(ctx) }
        ViewClickUtils.click(tvUpdateWithdrawalPwd) { UpdateWithdrawalPwdActivity.start(ctx) }
        ViewClickUtils.click(tvGameRules) { GameRulesActivity.start(ctx) }
        ViewClickUtils.click(tvQrCode) { SaveSsczQrCodeActivity.start(ctx) }
        // UserSession.logout removes the stored session keys and then calls onLogout directly, on
        // the same call.
        ViewClickUtils.click(btnLogout) {
            UserSession.logout(object : LogoutCallback {
                // With as?, a host that is not SsczActivity gives null, and then no tab is
                // switched.
                override fun onLogout() {
                    (activity as? SsczActivity)?.checkRadioButton(0)
                }
            })
        }
        showUser()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires when a transaction hides or shows this fragment. A logged-out user
        // gets no refresh, which avoids a request without sid.
        if (!hidden && UserSession.isLoggedIn) {
            showUser()
        }
    }

    /**
     * Shows the stored name and balance at once, then the balance fetched from the server.
     */
    private fun showUser() {
        tvUserName.text = UserSession.username
        tvBalance.text = "余额: " + MoneyFormatter.format(UserSession.balance)
        // No context is passed, so no dialog appears; the default shouldShowToast is true, so
        // errors still show as toasts. The request is disposed when the fragment is destroyed.
        RetrofitClient.createService(HomeApi::class.java).getUserBalance()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<BalanceResponse>() {
                    override fun onData(value: BalanceResponse) {
                        // Storing the balance first keeps UserSession and the other screens in
                        // step with what is shown here.
                        UserSession.balance = value.balanceResult.balance
                        tvBalance.text = "余额: " + MoneyFormatter.format(UserSession.balance)
                    }
                })
    }

    /**
     * ScoreChangeActivity lists every service but the last, so the open services are followed by
     * one entry for the transfer itself, as on the home page.
     */
    private fun openScoreChange() {
        // Passing requireContext() makes the observer show a loading dialog until the service list
        // arrives.
        RetrofitClient.createService(HomeApi::class.java).getPokerServices()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : HttpResultObserver<HomePokerResponse>(requireContext()) {
                    override fun onData(value: HomePokerResponse) {
                        // Only services with status "1" are kept, and a null list counts as empty.
                        // ArrayList makes a mutable copy so the extra entry can be added. For
                        // example, statuses "1", "0", "1" keep two services.
                        val list = ArrayList(value.services.orEmpty().filter { it.status == "1" })
                        // The blank bean becomes the final entry, so the example above passes
                        // three entries.
                        list.add(HomePokerResponse.ServicesBean())
                        ScoreChangeActivity.start(requireContext(), list)
                    }
                })
    }
}
