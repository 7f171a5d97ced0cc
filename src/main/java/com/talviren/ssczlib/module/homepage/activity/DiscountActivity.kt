/*
 * Shows a pull-to-refresh list of discount events and opens a detail screen for the tapped event.
 * eventList is shared by reference with DiscountAdapter, so loadData changes it in place and then
 * notifies the adapter. Loading happens only through the view's onRefresh, and onFinish ends the
 * refresh indicator.
 */
package com.talviren.ssczlib.module.homepage.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.weight.recycler.OnItemClickListener
import com.talviren.commonlib.weight.recycler.RecyclerClickHelper
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.AppApi
import com.talviren.ssczlib.entity.DiscountBean
import com.talviren.ssczlib.module.homepage.adapter.DiscountAdapter
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_discount_flag.*

/**
 * Description: 优惠活动
 */
class DiscountActivity : BaseActivity() {
    private lateinit var mAdapter: DiscountAdapter
    // This same list instance is passed to DiscountAdapter. It must be changed in place, not
    // reassigned, or the adapter would keep showing the old list.
    private val eventList: MutableList<DiscountBean.EventsBean> = mutableListOf()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DiscountActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_discount_flag)
        initViews()
    }


    private fun initViews() {
        mAdapter = DiscountAdapter(this, eventList)
        crvContent.setAdapter(mAdapter)
        crvContent.setEmptyView("暂无优惠信息")
        // Load-more is turned off, so the empty onLoadMore is not meant to do anything. Each
        // refresh reloads the full event list.
        crvContent.isLoadMoreEnable = false
        crvContent.setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore() {

            }

        })
        // Puts the view into its refreshing state. loadData is reached only from onRefresh, and
        // onFinish calls stopRefresh to end it.
        crvContent.isRefreshing = true
        RecyclerClickHelper.attach(crvContent.recyclerView).setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, itemView: View, position: Int) {
                // The position is checked against eventList because a click can arrive while a
                // refresh is replacing the list.
                if (position < 0 || position >= eventList.size)
                    return
                val eventsBean = eventList[position]
                DiscountDetailActivity.start(this@DiscountActivity, eventsBean.id)
            }

        })
    }

    private fun loadData() {
        RetrofitClient.createService(AppApi::class.java)
                .getEvents()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<DiscountBean>() {
                    override fun onData(value: DiscountBean) {
                        // The old items are cleared before the new ones are added, so a refresh
                        // replaces the list instead of appending duplicates.
                        eventList.clear()
                        eventList.addAll(value.events)
                        mAdapter.notifyDataSetChanged()
                    }

                    // stopRefresh is called from onFinish rather than onData, so the spinner stops
                    // after both successful and failed requests.
                    override fun onFinish() {
                        crvContent.stopRefresh()
                    }
                })
    }
}
