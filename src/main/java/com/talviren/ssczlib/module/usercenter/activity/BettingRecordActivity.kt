/*
 * Lists betting records for one chosen day and game, fetched page by page from LotteryRecordApi
 * into a CustomRefreshView, with fixed header views above the list and a summary row at its end.
 * The refresh view's load listener is the only caller of loadRecords, so the date picker, the
 * search button and the game popup each change selectedDate or gameType and then mark the view as
 * refreshing. A cached game category request fills ticketTypes and only then builds the game
 * popup. Each records response also updates rangeDays, which bounds the dates the picker offers.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.screenHeight
import com.talviren.commonlib.ext.click
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.DateUtils
import com.talviren.commonlib.weight.datepicker.DatePickerDialog
import com.talviren.commonlib.weight.recycler.RecyclerClickHelper
import com.talviren.commonlib.weight.recycler.OnItemClickListener
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryApi
import com.talviren.ssczlib.api.LotteryRecordApi
import com.talviren.ssczlib.entity.BettingRecordReq
import com.talviren.ssczlib.entity.BettingRecordResp
import com.talviren.ssczlib.entity.GameCategoryResponse
import com.talviren.ssczlib.entity.PageBean
import com.talviren.ssczlib.module.usercenter.adapter.BettingRecordAdapter
import com.talviren.ssczlib.module.usercenter.adapter.TicketTypeAdapter
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class BettingRecordActivity : BaseActivity() {

    /**
     * Number of recent days the picker allows; starts at 5 and is replaced by the server's days
     * value after each records response.
     */
    private var rangeDays = 5
    /**
     * Rows shown by the adapter: the records of every loaded page followed by the summary row from
     * the latest response.
     */
    private val records = ArrayList<BettingRecordResp.BetLogBean.HeaderBean>()
    private var selectedDate: String = DateUtils.formatNow("yyyy-MM-dd") // 查询的日期
    private val api = RetrofitClient.createService(LotteryRecordApi::class.java)
    /**
     * The page number advances only after a successful response, so a failed load more asks for
     * the same page again.
     */
    private val pageBean = PageBean(1, 20) // 每页查询20条
    private lateinit var adapter: BettingRecordAdapter
    /**
     * Null when the activity is started without a type extra; it is sent as is in each request.
     */
    private var gameType: String? = null

    // 选择的游戏彩种
    private lateinit var popup: PopupWindow
    private lateinit var ticketAdapter: TicketTypeAdapter
    /**
     * All games from every category, flattened in order; the popup's item positions index straight
     * into this list.
     */
    private val ticketTypes = ArrayList<GameCategoryResponse.CategoryBean.GamesBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_betting_record)

        initViews()

    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvSelectDay).text = selectedDate
        findViewById<LinearLayout>(R.id.rootItem).setBackgroundResource(R.color.windowBg)
        findViewById<CustomRefreshView>(R.id.crvContent).setEmptyView("暂无投注记录")
        // adapter
        adapter = BettingRecordAdapter(this, records)
        findViewById<CustomRefreshView>(R.id.crvContent).setAdapter(adapter)
        findViewById<CustomRefreshView>(R.id.crvContent).setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onRefresh() {
                // refresh
                loadRecords(true)
            }

            override fun onLoadMore() {
                // load
                loadRecords(false)
            }
        })

        // When no name extra is given the label falls back to a default name, while gameType stays
        // null.
        findViewById<TextView>(R.id.tvTicketType).text = intent?.extras?.getString("name") ?: "北京赛车"
        gameType = intent?.extras?.getString("type")

        // 请求彩种信息
        findViewById<CustomRefreshView>(R.id.crvContent).isRefreshing = true

        RetrofitClient.createService(LotteryApi::class.java).getCachedGameCategories()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<GameCategoryResponse>() {
                override fun onData(t: GameCategoryResponse) {
                    // Games are added only for a non-empty category list, but the popup is built
                    // either way, so ticketTypes can stay empty and the label then never opens it.
                    t.categories?.takeIf { it.isNotEmpty() }?.let {
                        t.categories.forEach { ticketTypes.addAll(it.games) }
                    }
                    createTicketPopup()
                    ticketAdapter.notifyDataSetChanged()
                }
            })

        // 日期选择器
        findViewById<TextView>(R.id.tvSelectDay).click {
            // The range ends now and starts rangeDays - 1 days back; with 5 days, today and the
            // four days before it can be picked.
            val endTime = DateUtils.formatNow("yyyy-MM-dd HH:mm")
            val startTime = DateUtils.getTimeByOffsetDays(-(rangeDays - 1), "yyyy-MM-dd HH:mm")
            DatePickerDialog(this, object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(date: String) {
                    // The picker's result carries a time part, and splitting on the space keeps
                    // only the yyyy-MM-dd part used in requests.
                    selectedDate = date.split(" ")[0]
                    findViewById<TextView>(R.id.tvSelectDay).text = selectedDate
                    findViewById<CustomRefreshView>(R.id.crvContent).isRefreshing = true
                }
            }, startTime, endTime)
                .setDisplayTime(false)
                .setLoop(false)
                .show(selectedDate)
        }

        RxView.clicks(findViewById<Button>(R.id.btnSearch))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    findViewById<CustomRefreshView>(R.id.crvContent).isRefreshing = true
                }
            })

        findViewById<TextView>(R.id.tvTicketType).click {
            // ticketTypes is filled only in onData right before createTicketPopup runs, so a
            // non-empty list also means the lateinit popup exists.
            if (ticketTypes.isNotEmpty()) {
                showTicketPopup()
            }
        }

    }

    /**
     * clear true restarts at page 1 and replaces the list; clear false fetches the next page and
     * appends it.
     */
    private fun loadRecords(clear: Boolean) {
        if (clear) {
            pageBean.page = 1
        }
        api.queryBettingRecords(BettingRecordReq(pageBean, selectedDate, gameType))
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<BettingRecordResp>() {
                override fun onData(t: BettingRecordResp) {
                    // After page 1 succeeds the counter is 2, so the next load more asks for page
                    // 2.
                    pageBean.page++
                    // clear local items
                    if (clear) {
                        records.clear()
                    } else {
                        // Drops the previous summary row, which is always the last item, so only
                        // the new summary ends the list.
                        records.removeAt(records.size - 1)
                    }
                    val log = t.betLog
                    records.addAll(log.dataList)
                    records.add(log.sum)

                    // A page shorter than the page size of 20 ends loading: 13 rows calls
                    // setNoMoreData, while 20 rows allows another load more.
                    if (t.betLog.dataList.size < 20) {
                        findViewById<CustomRefreshView>(R.id.crvContent).setNoMoreData()
                    } else {
                        findViewById<CustomRefreshView>(R.id.crvContent).loadMoreComplete()
                    }
                    // The header views are updated only when the response has a header; otherwise
                    // they keep their earlier text.
                    if (t.betLog.header != null) {
                        bindHeader(t.betLog.header)
                    }
                    setRangeDays(if (t.betLog.days < 0) 5 else t.betLog.days)

                    adapter.notifyDataSetChanged()
                }

                override fun onFinish() {
                    findViewById<CustomRefreshView>(R.id.crvContent).stopRefresh()
                }
            })
    }

    /**
     * Builds the game chooser as a vertical list as wide as the type label and half the screen
     * tall.
     */
    private fun createTicketPopup() {
         val recyclerView = RecyclerView(this)
        ticketAdapter = TicketTypeAdapter(this, ticketTypes)
        recyclerView.adapter = ticketAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        popup = PopupWindow(
            recyclerView,
            findViewById<TextView>(R.id.tvTicketType).width,
            screenHeight() / 2,
            true
        )
        popup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.shape_rec_r3_gray_white))
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        RecyclerClickHelper.attach(recyclerView)
            .setOnItemClickListener(object : OnItemClickListener {
                // Choosing a game updates the filter and the label, closes the popup and asks for
                // a fresh first page.
                override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                    gameType = ticketTypes[position].game
                    findViewById<TextView>(R.id.tvTicketType).text = ticketTypes[position].name

                    popup.dismiss()
                    findViewById<CustomRefreshView>(R.id.crvContent).isRefreshing = true
                }
            })

    }

    private fun showTicketPopup() {
        // Shown only when it isn't already open, 5 pixels below the type label.
        if (!popup.isShowing) {
            popup.showAsDropDown(findViewById<TextView>(R.id.tvTicketType), 0, 5)
        }
    }

    private fun bindHeader(header: BettingRecordResp.BetLogBean.HeaderBean) {
        findViewById<TextView>(R.id.tvNum).text = header.period
        findViewById<TextView>(R.id.tvName).text = header.item
        findViewById<TextView>(R.id.tvPrice).text = header.money
        findViewById<TextView>(R.id.tvOdds).text = header.rate
        findViewById<TextView>(R.id.tvIsGold).text = header.hit
        findViewById<TextView>(R.id.tvGoldMoney).text = header.hit_money
        findViewById<TextView>(R.id.tvTime).text = header.rt
    }

    @SuppressLint("SetTextI18n")
    private fun setRangeDays(days: Int) {
        rangeDays = if (days < 0) {
            5
        } else {
            days
        }
        findViewById<TextView>(R.id.tvSelectorRange).text = "请选择要查看的游戏\n只显示最近${rangeDays}天的注单"
    }


    companion object Launcher {

        fun start(context: Context) {
            context.startActivity(Intent(context, BettingRecordActivity::class.java))
        }

        /**
         * game becomes the type extra used as gameType in queries, and name becomes the label
         * text.
         */
        fun startForGame(context: Context, game: String, name: String) {
            context.startActivity(Intent(context, BettingRecordActivity::class.java)
                .apply {
                    putExtra("type", game)
                    putExtra("name", name)
                })
        }

    }
}
