/*
 * Shows a paged list of lottery draw results for one game on one date, with header pickers to
 * change the game and the date. On view creation the game categories are fetched first; that
 * response builds the game picker and puts crvContent into its refreshing state, and refresh and
 * load-more then call fetchHistory. gameCode, currentDate and pageBean are shared state: the
 * pickers write the first two, and every history request reads all three. Each history response
 * also rebuilds the date picker's choices from the dates it carries. Items are tagged with a
 * LotteryType before they reach the adapter, so LotteryItemProvider can render them.
 */
package com.talviren.ssczlib.module.homepage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.trello.rxlifecycle2.android.FragmentEvent
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.DateUtils
import com.talviren.commonlib.weight.recyclerview.SpacingItemDecoration
import com.talviren.commonlib.weight.recycler.multitype.MultiItem
import com.talviren.commonlib.weight.recycler.multitype.MultiItemAdapter
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryApi
import com.talviren.ssczlib.entity.GameCategoryResponse
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.LotteryHistoryReq
import com.talviren.ssczlib.entity.LotteryHistoryResp
import com.talviren.ssczlib.entity.LotteryType
import com.talviren.ssczlib.entity.PageBean
import com.talviren.ssczlib.module.homepage.lottery.LotteryItemProvider
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_fragment_lattery_history.*

class LotteryHistoryFragment : BaseFragment() {

    // Created on first use, so no service exists until the first request.
    private val api by lazy { RetrofitClient.createService(LotteryApi::class.java) }

    // Backing list shared with the adapter; it is changed only in fetchHistory, followed by a
    // notify call.
    private val items = ArrayList<MultiItem>()
    // Page 1 with a page size of 20; the page is reset on refresh and advanced after each
    // successful response.
    private val pageBean = PageBean(1, 20)
    // Empty means the activity gave no game, and the first game in the categories is used instead.
    private var gameCode: String = "" // 父界面传过来的游戏

    // Stays null until setupViews sets it to today's date.
    private var currentDate: String? = null

    // 游戏选择器
    private var gamePicker: OptionsPickerView<String>? = null

    // 日期选择器
    private var datePicker: OptionsPickerView<String>? = null
    // 日期选择器数据源
    private var dates: List<String>? = null

    // Assigned in setupViews, which must run before any response handler touches it.
    private lateinit var adapter: MultiItemAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.s_fragment_lattery_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The game preselected by the host activity's intent extra "extra_type".
        gameCode = (activity?.intent?.getStringExtra("extra_type") ?: "")
        setupViews()

        // 先查询其他必要数据，再刷新
        requestCategories()
    }

    /**
     * 请求游戏，获取游戏分类
     */
    private fun requestCategories(){
        // Subscribed until the fragment's DESTROY event, so no callback arrives after that.
        api.getCachedGameCategories()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : HttpResultObserver<GameCategoryResponse>() {

                override fun onData(value: GameCategoryResponse) {
                    buildGamePicker(value)

                    // Starts the refresh state instead of calling fetchHistory directly, because
                    // the picker now exists and the refresh listener will fetch.
                    crvContent.setRefreshing(true)
                }

                override fun onServerError(code: Int, msg: String) {
                    super.onServerError(code, msg)
                    // gamePicker stays null after a failure, so the next pull-to-refresh asks for
                    // the categories again instead of fetching history.
                    crvContent.stopRefresh()
                    crvContent.stopRefresh()
                }

                override fun onRequestFailed(e: Throwable) {
                    super.onRequestFailed(e)
                    crvContent.stopRefresh()
                    crvContent.loadMoreFailed()
                    crvContent.stopRefresh()
                }
            })
    }

    private fun setupViews() {
        // The adapter holds the same items list that fetchHistory changes.
        adapter = MultiItemAdapter(items, LotteryItemProvider())
        crvContent.setAdapter(adapter)

        crvContent.setEmptyView("暂无开奖记录")

        crvContent.recyclerView.addItemDecoration(SpacingItemDecoration(context))
        crvContent.recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        crvContent.setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onRefresh() {
                // 游戏分类还未加载时先请求游戏分类
                if (gamePicker == null) {
                    // History needs a resolved gameCode, so a refresh that comes before the
                    // categories have loaded retries the categories.
                    requestCategories()
                    return
                }

                fetchHistory(true)
            }

            override fun onLoadMore() {
                fetchHistory(false)
            }
        })

        // 默认显示当前日期
        val currentDate = DateUtils.formatNow("yyyy-MM-dd")
        // Sets both the header text and currentDate, so the first request is for today.
        setDateTitle(currentDate)
        ViewClickUtils.click(tvHeadRight) {
            // datePicker is null until the first history response, so a tap before that does
            // nothing.
            datePicker?.show()
        }
    }

    private fun fetchHistory(isRefresh: Boolean) {
        if (isRefresh) {
            // Only a refresh resets the page; load-more keeps the page advanced by the previous
            // success.
            pageBean.page = 1
        }

        api.getLotteryHistory(LotteryHistoryReq(pageBean, gameCode, currentDate))
            .doOnNext {
                val lotteryResult = it.data?.lotteryResult
                if (lotteryResult != null && !lotteryResult.dataList.isNullOrEmpty()) {
                    assignLotteryTypes(lotteryResult)
                }
            }
            .compose(RxSchedulers.IoMainScheduler.transformer<HttpRootResult<LotteryHistoryResp>>())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : HttpResultObserver<LotteryHistoryResp>() {

                override fun onData(data: LotteryHistoryResp) {
                    // The date choices are replaced on every successful response, whether it was a
                    // refresh or a load-more.
                    updateDatePicker(data.lotteryResult.dates)

                    // Advanced once per successful response, even when the page came back empty.
                    pageBean.page += 1

                    val dataList = data.lotteryResult?.dataList
                    if (!dataList.isNullOrEmpty()) {
                        // 20 matches the page size: a full page of 20 means more may follow, while
                        // 7 items or none marks the end of the data.
                        if (dataList.size >= 20) {
                            crvContent.loadMoreComplete()
                        } else {
                            crvContent.setNoMoreData()
                        }
                    } else {
                        crvContent.setNoMoreData()
                    }

                    // Resets the empty-state text after every response.
                    crvContent.setEmptyView("暂无开奖记录")

                    if (isRefresh) {
                        // A refresh replaces the list, so records from a previous game or date are
                        // dropped.
                        items.clear()

                        val list = data.lotteryResult?.dataList
                        if (!list.isNullOrEmpty()) {
                            items.addAll(list)
                        }

                        adapter.notifyDataSetChanged()

                    } else {
                        val list = data.lotteryResult?.dataList
                        if (!list.isNullOrEmpty()) {
                            items.addAll(list)

                            // Items were added first, so oldSize is the size after the append. For
                            // example, 20 existing items plus 20 new ones give 40, and the insert
                            // starts at 40 − 20 = 20 with a count of 20.
                            val oldSize = items.size
                            val newEnd = list.size
                            adapter.notifyItemRangeInserted(oldSize - newEnd, newEnd)
                        }
                    }
                }

                override fun onServerError(errorCode: Int, msg: String) {
                    super.onServerError(errorCode, msg)
                    crvContent.stopRefresh()
                }

                override fun onRequestFailed(e: Throwable) {
                    super.onRequestFailed(e)
                    if (isRefresh) {
                        // A failed refresh clears the list so old records are not shown under a
                        // new game or date title.
                        items.clear()
                        adapter.notifyDataSetChanged()
                    }

                    crvContent.stopRefresh()
                    crvContent.loadMoreFailed()
                }

                override fun onFinish() {
                    // Runs for every request, so the refresh spinner stops however the request
                    // ends.
                    crvContent.stopRefresh()
                }
            })
    }

    /**
     * 给记录赋值游戏类型，方便 ItemProvider转化
     */
    private fun assignLotteryTypes(lotteryResult: LotteryHistoryResp.LotteryResultBean) {
        // The response's view string selects the LotteryType for every record on the page; any
        // other value leaves the records unchanged. Each coverNum is the record's open_num values
        // as strings, in their original order.
        when(lotteryResult.view){
            "round" -> {
                lotteryResult.dataList.forEach {
                    it.type = LotteryType.ROUND
                    it.coverNum = it.open_num.map { it.num.toString() }
                }
            }

            "dice" -> {
                lotteryResult.dataList.forEach {
                    it.type = LotteryType.DICE
                    it.coverNum = it.open_num.map { it.num.toString() }
                }
            }

            "square" -> {// 方块
                lotteryResult.dataList.forEach {
                    it.type = LotteryType.SQUARE
                    it.coverNum = it.open_num.map { it.num.toString() }
                }
            }

            "round-color" -> {
                lotteryResult.dataList.forEach {
                    it.type = LotteryType.ROUND_COLOR
                    it.coverNum = it.open_num.map { it.num.toString() }
                }
            }

        }
    }

    /**
     * 构建下拉选择游戏
     */
    private fun buildGamePicker(response: GameCategoryResponse){
        // 构建游戏分类
        val games = ArrayList<GameCategoryResponse.CategoryBean.GamesBean>()
        // Games from all categories are flattened into one list, in category order.
        response.categories.forEach {
            games.addAll(it.games)
        }

        val defaultGame = if (gameCode.isNotEmpty()){
            // Falls back to the first game when the requested code matches none.
            games.find { it.game == gameCode } ?: games[0]
        }else{
            games[0]
        }
        setGameTitle(defaultGame.name, defaultGame.game)

        gamePicker = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
            val select = games[options1]
            setGameTitle(select.name, select.game)

            // 游戏切换后就立即刷新
            crvContent.setRefreshing(true)
        }).build()
        gamePicker!!.setPicker(games.map { it.name })

        ViewClickUtils.click(tvHeadLeft) {
            gamePicker?.show()
        }
    }

    /**
     * 更新日期，日期更新后就需要更新日期选择器
     */
    private fun updateDatePicker(newDates: List<String>?){
        if (datePicker == null) {
            // The picker is built once and reused; later responses only replace its choices.
            datePicker = OptionsPickerBuilder(context, timePickerListener).build()
        }

        // Kept so timePickerListener can map the selected index back to a date.
        dates = newDates
        datePicker!!.setPicker(newDates)
    }

    private fun setGameTitle(game: String, gameCode: String) {
        tvHeadLeft.text = game
        // The next history request is sent with this code.
        this.gameCode = gameCode
    }

    private fun setDateTitle(date: String) {
        tvHeadRight.text = date
        this.currentDate = date
    }

    private val timePickerListener by lazy {
        OnOptionsSelectListener { options1, _, _, _ ->
            if (dates == null || options1 < 0 || options1 >= dates!!.size) {
                return@OnOptionsSelectListener
            }

            val selectDate = dates!![options1]
            setDateTitle(selectDate)

            // 每次一选择新日期就主动刷新
            crvContent.setRefreshing(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
