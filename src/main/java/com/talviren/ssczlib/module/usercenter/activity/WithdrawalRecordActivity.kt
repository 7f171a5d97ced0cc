/*
 * Lists withdrawal records for one chosen day in a paged, pull-to-refresh list, with a sum row at
 * the end and a header block filled from the reply. day starts as today in yyyy-MM-dd form and
 * changes through the date picker. Picking a date or tapping btnSearch calls
 * crvContent.setRefreshing(true), the same call that starts the first load, while the list's
 * listener routes refresh and load more to loadRecords. loadRecords resets or advances
 * pageBean.page and queries LotteryRecordApi with the page and day. Each successful reply leaves
 * records as data rows followed by exactly one sum row.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.DateUtils
import com.talviren.commonlib.weight.datepicker.DatePickerDialog
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryRecordApi
import com.talviren.ssczlib.entity.PageBean
import com.talviren.ssczlib.entity.WithdrawalRecordReq
import com.talviren.ssczlib.entity.WithdrawalRecordResp
import com.talviren.ssczlib.entity.WithdrawalRecordResp.WithdrawLogBean.HeaderBean
import com.talviren.ssczlib.module.usercenter.adapter.WithdrawalRecordAdapter
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_withdrawal_record.*
import java.util.concurrent.TimeUnit

/**
 * @describe 取款记录
 */
class WithdrawalRecordActivity: BaseActivity() {

    private lateinit var mAdapter: WithdrawalRecordAdapter
    /**
     * Holds data rows followed by one trailing sum row, all typed HeaderBean. The adapter shares
     * this list, so it is edited in place.
     */
    private val records = ArrayList<HeaderBean>()
    /**
     * Sent with every request, so after a change the refresh reloads from page 1 for the new day.
     */
    private var day = DateUtils.formatNow("yyyy-MM-dd")
    /**
     * page holds the next page to request and starts at 1.
     */
    private val pageBean = PageBean(1, 20)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_withdrawal_record)
        setupViews()
    }

    private fun setupViews() {
        rootItem.setBackgroundResource(R.color.windowBg)
        tvSelectDay.text = day
        rootItem.setBackgroundResource(R.color.windowBg)
        crvContent.setEmptyView("暂无提款记录")
        mAdapter = WithdrawalRecordAdapter(this, records)
        crvContent.setAdapter(mAdapter)
        crvContent.setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onLoadMore() {
                loadRecords(false)
            }

            override fun onRefresh() {
                loadRecords(true)
            }
        })
        crvContent.setRefreshing(true)

        ViewClickUtils.click(tvSelectDay) {
            // The picker is bounded by the fixed start literal and the current time. It hides the
            // time, does not loop and opens on the current day.
            DatePickerDialog(this,object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(date: String) {
                    // The selected string may carry a time after a space; only the text before the
                    // first space is kept as day.
                    day = date.split(" ")[0]
                    tvSelectDay.text = day
                    // The new day takes effect through a refresh, which resets to page 1 and
                    // replaces the list.
                    crvContent.setRefreshing(true)
                }
            }, "2017-01-01 00:00", DateUtils.formatNow("yyyy-MM-dd HH:mm")).setDisplayTime(false).setLoop(false).show(day)
        }

        // throttleFirst keeps the first tap and drops taps in the next two seconds. Each search
        // reruns the refresh with the current day.
        com.jakewharton.rxbinding2.view.RxView.clicks(btnSearch).throttleFirst(2, TimeUnit.SECONDS).subscribe({crvContent.setRefreshing(true)})
    }

    private fun loadRecords(refresh: Boolean) {

        if(refresh){
            // A refresh always requests page 1, whatever page load more had reached.
            pageBean.page = 1
        }

        val recordService = RetrofitClient.createService(LotteryRecordApi::class.java)
        recordService.queryWithdrawalRecords(WithdrawalRecordReq(pageBean, day))
                .compose(RxSchedulers.IoMainScheduler.transformer()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<WithdrawalRecordResp>() {
                    override fun onData(obj: WithdrawalRecordResp) {

                        // The page advances only on success. For example, a refresh fetches page 1
                        // and leaves page at 2, and the next load more fetches page 2.
                        pageBean.page += 1

                        // On load more, the list must already end with a sum row from an earlier
                        // reply. Removing it and adding the new sum keeps exactly one sum row at
                        // the end. Example: a refresh returns 20 rows, giving 21 entries; load
                        // more returns 5, the old sum is dropped to leave 20, the new rows make
                        // 25, and the new sum makes 26.
                        if(refresh){
                            records.clear()
                        }else {
                            // drop the previous page's sum row before appending the next page
                            records.removeAt(records.size - 1)
                        }
                        val resp = obj.withdrawLog
                        records.addAll(resp.dataList)
                        records.add(resp.sum)

                        // Only the data rows are counted, not the sum row. Fewer than 20 rows ends
                        // paging; otherwise loadMoreComplete is called.
                        if (resp.dataList.size < 20) {
                            crvContent.setNoMoreData()
                        } else {
                            crvContent.loadMoreComplete()
                        }

                        // Header views change only when the reply carries a header; otherwise they
                        // keep the values an earlier reply set.
                        resp.header?.let { showHeader(it) }

                        mAdapter.notifyDataSetChanged()

                    }

                    override fun onFinish() {
                        crvContent.stopRefresh()
                    }
                })
    }

    /**
     * Copies order_sn, money, status, remark and rt into the five header text views as given, with
     * no formatting.
     */
    private fun showHeader(it: HeaderBean) {

        tvNum.text = it.order_sn
        tvPrice.text = it.money
        tvState.text = it.status
        tvResult.text = it.remark
        tvTime.text = it.rt
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, WithdrawalRecordActivity::class.java))
        }
    }
}
