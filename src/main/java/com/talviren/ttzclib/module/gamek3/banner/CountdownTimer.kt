/*
 * Keeps a list of per-second countdowns and, each time one runs out, fetches the user balance and
 * passes the result to registered listeners. addCountdown and addZeroCountdown start a
 * self-rescheduling tick on the Handler only when the list goes from empty to one entry. Each tick
 * lowers every entry by one, drops expired entries and fires one balance request for each entry it
 * drops, and the tick stops once the list is empty. A result code of 200 updates UserSession and
 * goes to balanceListeners, while a code equal to GameConfig.gameIdK3 goes to maintenanceListeners
 * instead.
 */
package com.talviren.ttzclib.module.gamek3.banner

import android.os.Handler
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.talviren.ttzclib.entity.gamek3.Balance
import com.talviren.ttzclib.entity.http.HttpRootResult
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.module.gamek3.api.GameService

/**
 * 倒计时结束后刷新余额
 */
object CountdownTimer {
    val tickIntervalMs = 1000L // 倒计时刷新间隔
    val countdowns = ArrayList<Int>() // 当前激活的倒计时
    private val offsetSeconds = 10
    /**
     * Created with no Looper argument, so ticks run on the looper of the thread that first
     * initializes this object.
     */
    private val handler = Handler()

    fun addCountdown(countdownTime: Int) {
        // Negative times are ignored, and every accepted time gets offsetSeconds added, so
        // addCountdown(5) stores 15 and its request fires on the fifteenth tick.
        if (countdownTime < 0) {
            return
        }
        countdowns.add(countdownTime + offsetSeconds)
        // Posting only for the first entry keeps a single tick chain; later entries are picked up
        // by the chain that is already running.
        if (countdowns.size == 1) {
            handler.post(tickRunnable)
        }
    }

    fun addZeroCountdown() {
        // A zero entry becomes -1 on the next tick and is removed there, so it triggers a balance
        // request straight away.
        countdowns.add(0)
        if (countdowns.size == 1) {
            handler.post(tickRunnable)
        }
    }

    private val tickRunnable = object : Runnable {
        override fun run() {
            // Rescheduled before the work so the chain keeps going; the removeCallbacks below
            // cancels this post once nothing is left.
            handler.postDelayed(this, tickIntervalMs)
            countdowns.forEachIndexed { index, countdown ->
                countdowns[index] = countdown - 1
            }
            // Removal goes through the iterator so the list can shrink while it is walked; two
            // entries that expire on the same tick cause two requests.
            val iterator = countdowns.iterator()
            while (iterator.hasNext()) {
                val oldCountdown = iterator.next()
                if (oldCountdown <= 0) {
                    iterator.remove()
                    requestBalance()
                }
            }
            if (countdowns.size == 0) {
                handler.removeCallbacks(this)
            }
        }
    }

    private fun requestBalance() {
        val service = ApiClient.instance.create(GameService::class.java)
        service.updateUser()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .subscribe(object : HttpObserver<Balance>() {
                    override fun onSuccess(data: Balance) {
                    }

                    // Code 200 stores the coin as a Float in UserSession while listeners get the
                    // Double; any code other than 200 or gameIdK3 is ignored.
                    override fun onNext(result: HttpRootResult<Balance>) {
                        when {
                            result.code == 200 -> {
                                UserSession.balance = result.data.coin.toFloat()
                                if (balanceListeners.isNotEmpty()) {
                                    balanceListeners.forEach { it.onBalanceChanged(result.data.coin) }
                                }

                            }
                            result.code == GameConfig.gameIdK3 -> {
                                if (maintenanceListeners.isNotEmpty()) {
                                    maintenanceListeners.forEach { it.onMaintenance() }
                                }
                            }
                        }
                    }

                    // On failure, listeners get the last balance held by UserSession.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (balanceListeners.isNotEmpty()) {
                            balanceListeners.forEach { it.onBalanceChanged(UserSession.balance.toDouble()) }
                        }
                    }
                })
    }

    interface MaintenanceListener {
        fun onMaintenance()
    }

    /**
     * A set, so registering the same listener twice still gives one call per event.
     */
    val maintenanceListeners = HashSet<MaintenanceListener>()

    interface BalanceListener {
        fun onBalanceChanged(coin: Double)
    }

    val balanceListeners = HashSet<BalanceListener>()
}
