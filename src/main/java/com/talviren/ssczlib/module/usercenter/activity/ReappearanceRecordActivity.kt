/*
 * Shows a paged list of rebate records for one chosen day, ending with a summary row and topped by
 * a header block. Loading runs only through the refresh view's listener: onRefresh reloads page 1
 * and onLoadMore requests the next page. The initial start, a date pick and the search button set
 * isRefreshing to true rather than calling loadRecords directly. mData is shared with the adapter,
 * and after each successful load its last element is the server's sum row.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.DateUtils
import com.talviren.commonlib.weight.datepicker.DatePickerDialog
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryRecordApi
import com.talviren.ssczlib.entity.PageBean
import com.talviren.ssczlib.entity.ReappearanceRecordReq
import com.talviren.ssczlib.entity.ReappearanceRecordResp
import com.talviren.ssczlib.module.usercenter.adapter.ReappearanceRecordAdapter
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.s_activity_reappearance_record.*
import java.util.concurrent.TimeUnit

class ReappearanceRecordActivity : BaseActivity() {
    /**
     * Day filter in yyyy-MM-dd form. It starts at today and is sent with every request.
     */
    private var selectedDay = DateUtils.formatNow("yyyy-MM-dd")

    /**
     * After a successful load, the last element is the sum row rather than a record, which
     * load-more depends on.
     */
    private val mData = ArrayList<ReappearanceRecordResp.RebateLogBean.HeaderBean>()
    /**
     * Starts at page 1. loadRecords resets its page field on refresh and advances it after each
     * success.
     */
    private val pageBean = PageBean(1, 20)


    private lateinit var mAdapter: ReappearanceRecordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_reappearance_record)
        
        setupViews()
    }

    private fun setupViews() {
        findViewById<LinearLayout>(R.id.rootItem).setBackgroundResource(R.color.windowBg)
        findViewById<TextView>(R.id.tvSelectDay).text = selectedDay

        findViewById<LinearLayout>(R.id.rootItem).setBackgroundResource(R.color.windowBg)


        crvContent.setEmptyView("暂无返水记录")

        mAdapter = ReappearanceRecordAdapter(this, mData)

        crvContent.setAdapter(mAdapter)
        crvContent.setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onRefresh() {
                loadRecords(true)
            }

            override fun onLoadMore() {
                loadRecords(false)
            }
        })
        // The first load comes from the refresh view rather than a direct loadRecords call.
        crvContent.isRefreshing = true

        ViewClickUtils.click(findViewById<TextView>(R.id.tvSelectDay)) {
            // The picker allows dates from the fixed start up to the current minute, and only the
            // date part of the choice is kept.
            val max = DateUtils.formatNow("yyyy-MM-dd HH:mm")
            val datePickerDialog = DatePickerDialog(this@ReappearanceRecordActivity, object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(date: String) {
                    // Splitting on the space keeps the date, so "2018-03-05 00:00" becomes
                    // "2018-03-05".
                    selectedDay = date.split(" ")[0]
                    findViewById<TextView>(R.id.tvSelectDay).text = selectedDay
                    findViewById<CustomRefreshView>(R.id.crvContent).isRefreshing = true
                }
            }, "2017-01-01 00:00", max)
            datePickerDialog.setDisplayTime(false)
                    .setDisplaySecond(false)
                    .show(selectedDay)
        }

        // Search reloads with the current day, and the throttle passes one tap per two seconds.
        RxView.clicks(findViewById<Button>(R.id.btnSearch)).throttleFirst(2L, TimeUnit.SECONDS).subscribe(object : Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(`object`: Any) {
                crvContent.isRefreshing = true
            }
        })
    }

    private fun loadRecords(reset: Boolean) {
        if (reset) {
            // Only the page resets here. mData is cleared later in onData, so the old list stays
            // visible if the request fails.
            pageBean.page = 1
        }
        RetrofitClient.createService(LotteryRecordApi::class.java)
                .queryReappearanceRecords(ReappearanceRecordReq(pageBean, selectedDay))
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<ReappearanceRecordResp>() {
                    override fun onData(value: ReappearanceRecordResp) {
                        // Advanced only on success, so a failed load-more retries the same page.
                        pageBean.page = pageBean.page + 1
                        if (reset) {
                            mData.clear()
                        } else {
                            // Removes the previous sum row so that the new records follow the last
                            // old record, with the new sum appended after them.
                            mData.removeAt(mData.size - 1)
                        }
                        mData.addAll(value.rebateLog.dataList)
                        mData.add(value.rebateLog.sum)
                        // A page with fewer than 20 records is treated as the last one. For
                        // example, 20 records keep load-more enabled, while 7 end it.
                        if (value.rebateLog.dataList.size < 20) {
                            crvContent.setNoMoreData()
                        } else {
                            crvContent.loadMoreComplete()
                        }
                        // The header block is updated only when the response has one; otherwise
                        // the previous values stay on screen.
                        if (value.rebateLog.header != null) {
                            showHeader(value.rebateLog.header)
                        }

                        mAdapter.notifyDataSetChanged()
                    }

                    // Stops the refresh indicator on both success and failure.
                    override fun onFinish() {
                        crvContent.stopRefresh()
                    }
                })
    }

    private fun showHeader(header: ReappearanceRecordResp.RebateLogBean.HeaderBean) {
        findViewById<TextView>(R.id.tvNum).text = header.order_sn
        findViewById<TextView>(R.id.tvPrice).text = header.money
        findViewById<TextView>(R.id.tvResult).text = header.remark
        findViewById<TextView>(R.id.tvTime).text = header.rt
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ReappearanceRecordActivity::class.java))
        }
    }
}
