/*
 * Shows a paged list of recharge records for one chosen day, with an optional detail header above
 * it. Pull-to-refresh and load-more on crvContent both call loadData, which sends the shared
 * pageBean and selectedDay to LotteryRecordApi. Each successful page adds its rows to mData,
 * followed by that page's sum row. Picking a date or tapping search starts a refresh, and a
 * refresh resets pageBean to page 1. Through bindUntilEvent, each request is dropped once the
 * activity is destroyed.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.ext.click
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.DateUtils
import com.talviren.commonlib.weight.datepicker.DatePickerDialog
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryRecordApi
import com.talviren.ssczlib.entity.PageBean
import com.talviren.ssczlib.entity.RechargeRecordReq
import com.talviren.ssczlib.entity.RechargeRecordResp
import com.talviren.ssczlib.module.usercenter.adapter.RechargeRecordAdapter
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_recharge_record.*

import java.util.concurrent.TimeUnit

class RechargeRecordActivity : BaseActivity() {

    private lateinit var mAdapter: RechargeRecordAdapter
    /**
     * Rows in adapter order; after any successful load the last element is the sum row of the
     * latest page.
     */
    private val mData = ArrayList<RechargeRecordResp.PayLogBean.HeaderBean>()
    /**
     * Formatted as yyyy-MM-dd; defaults to today and is sent with every request.
     */
    private var selectedDay = DateUtils.formatNow("yyyy-MM-dd")
    /**
     * Page 1 with size 20. The page only advances on a successful response, so a failed load-more
     * asks for the same page again.
     */
    private val pageBean = PageBean(1, 20)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.s_activity_recharge_record)

        initViews()
    }

    private fun initViews() {
        tvSelectDay.text = selectedDay

        rootItem.setBackgroundResource(R.color.windowBg)

        crvContent.setEmptyView("暂无充值记录")

        mAdapter = RechargeRecordAdapter(this, mData)

        crvContent.setAdapter(mAdapter)
        // Refresh reloads from the first page, while load-more appends the next page.
        crvContent.setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onRefresh() {
                loadData(true)
            }

            override fun onLoadMore() {
                loadData(false)
            }
        })

        // Starts the first load, through the same refresh path that the date picker and search
        // button use.
        crvContent.setRefreshing(true)

        tvSelectDay.click {
            // The picker allows dates from 2017-01-01 00:00 up to now, and its time and second
            // fields are hidden.
            DatePickerDialog(this, DatePickerDialog.OnDateSelectedListener {
                // keep only the date part of "yyyy-MM-dd HH:mm"
                selectedDay = it.split(" ")[0]
                tvSelectDay.text = selectedDay
                crvContent.setRefreshing(true)
            }, "2017-01-01 00:00", DateUtils.formatNow("yyyy-MM-dd HH:mm"))
                    .setDisplayTime(false)
                    .setDisplaySecond(false)
                    .show(selectedDay)
        }

        // throttleFirst lets through at most one search per two seconds and drops any extra taps
        // within that window.
        RxView.clicks(btnSearch)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    crvContent.setRefreshing(true)
                }
    }

    private fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            pageBean.page = 1
        }

        RetrofitClient.createService(LotteryRecordApi::class.java)
                .queryRechargeRecords(RechargeRecordReq(pageBean, selectedDay))
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<RechargeRecordResp>() {
                    override fun onData(value: RechargeRecordResp) {
                        // For example, after page 1 arrives, page becomes 2, so the next load-more
                        // requests page 2.
                        pageBean.page++
                        if (isRefresh) {
                            mData.clear()
                        } else {
                            // the last row is the previous page's sum row
                            mData.removeAt(mData.size - 1)
                        }

                        val payLog = value.payLog
                        mData.addAll(payLog.dataList)
                        // The sum goes last so the next load-more can strip it. For example, a
                        // refresh with 20 rows gives 21 items; a load-more with 7 rows then
                        // removes the sum and adds 7 rows plus a new sum, giving 28.
                        mData.add(payLog.sum)
                        // a short page means there is nothing more to load
                        if (payLog.dataList.size < 20) {
                            crvContent.setNoMoreData()
                        } else {
                            crvContent.loadMoreComplete()
                        }

                        // When the header is null, the previous header values stay on screen.
                        if (payLog.header != null) {
                            showHeader(payLog.header)
                        }

                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onFinish() {
                        // Stops the refresh indicator once HttpResultObserver reports that the
                        // request has finished.
                        crvContent.stopRefresh()
                    }
                })
    }

    private fun showHeader(header: RechargeRecordResp.PayLogBean.HeaderBean) {
        tvNum.text = header.order_sn
        tvPrice.text = header.money
        tvState.text = header.status
        tvDesc.text = header.remark
        tvTime.text = header.rt
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, RechargeRecordActivity::class.java))
        }
    }
}
