/*
 * Shows the logged-in user's name, balance and avatar from UserSession, and opens the recharge,
 * withdraw, score change, promotion, server line and avatar screens. Live balance changes arrive
 * through CountdownTimer.balanceListeners. The fragment registers its listener in onStart and
 * removes it in onStop, so it only hears changes while started. showUser reads the session again
 * when the view is created and whenever the fragment is shown after being hidden. Logout clears
 * the session and moves the host to tab 0.
 */
package com.talviren.ttzclib.module.gamek3.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.ssczlib.module.chongzhi.activity.ChongZhiActivity
import com.talviren.ssczlib.module.tikuan.activity.TiKuanActivity
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.R
import com.talviren.ttzclib.image.GlideHelper
import com.talviren.ttzclib.module.chessgames.ChangeNetEnvActivity
import com.talviren.ttzclib.module.extension.ExtensionActivity
import com.talviren.ttzclib.module.gamek3.activity.HomeActivity
import com.talviren.ttzclib.module.gamek3.activity.ScoreChangeActivity
import com.talviren.ttzclib.module.gamek3.banner.CountdownTimer
import com.talviren.ttzclib.module.usercenter.activity.UpdateUserThumbActivity
import kotlinx.android.synthetic.main.frag_k3_mine.*

/** The Mine tab: the user, the K3 screens, the server line switch and log out. */
class MineFragment : BaseFragment() {

    // Kept in a field so onStop removes the very instance onStart added; a new object each time
    // could not be removed.
    private val balanceListener = object : CountdownTimer.BalanceListener {
        override fun onBalanceChanged(coin: Double) {
            // Uses the same MoneyFormatter as showUser, so pushed and session balances look alike.
            tvBalance.text = MoneyFormatter.format(coin)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_k3_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivAvatar.setOnClickListener { UpdateUserThumbActivity.startActivity(view.context) }
        tvRecharge.setOnClickListener { startActivity(Intent(view.context, ChongZhiActivity::class.java)) }
        tvDrawMoney.setOnClickListener { startActivity(Intent(view.context, TiKuanActivity::class.java)) }
        tvScoreChange.setOnClickListener { startActivity(Intent(view.context, ScoreChangeActivity::class.java)) }
        tvExtension.setOnClickListener { ExtensionActivity.start(view.context) }
        tvChangeLine.setOnClickListener { ChangeNetEnvActivity.start(view.context) }
        tvLogout.setOnClickListener {
            // Logs out first, then asks the host to show tab 0. Because of the safe cast, a host
            // that is not HomeActivity stays on its current tab.
            UserSession.logout()
            (activity as? HomeActivity)?.selectTab(0)
        }
        showUser()
    }

    private fun showUser() {
        tvUserName.text = UserSession.username
        tvBalance.text = MoneyFormatter.format(UserSession.balance)
        // context is null once the fragment is detached, and then the avatar load is skipped.
        context?.let { GlideHelper.loadAvatar(it, UserSession.avatar, ivAvatar) }
    }

    override fun onStart() {
        super.onStart()
        CountdownTimer.balanceListeners.add(balanceListener)
        CountdownTimer.addZeroCountdown()
    }

    override fun onStop() {
        super.onStop()
        CountdownTimer.balanceListeners.remove(balanceListener)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions do not rerun onViewCreated, so the name, balance and avatar
        // are refreshed from UserSession here when the tab is shown again.
        if (!hidden) showUser()
    }
}
