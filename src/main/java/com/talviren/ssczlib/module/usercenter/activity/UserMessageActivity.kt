/*
 * Shows the user's messages in a paged, pull-to-refresh list. msgContainer's listener calls
 * loadMessages(true) on refresh and loadMessages(false) on load more. Each successful
 * LotteryRecordApi reply is added to messages, the list the adapter was built over. pageBean.page
 * is the shared cursor: a refresh resets it to 1, each successful reply advances it by one, and a
 * reply with fewer than 20 items marks the list as having no more data.
 */
package com.talviren.ssczlib.module.usercenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.weight.refreshview.CustomRefreshView
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryRecordApi
import com.talviren.ssczlib.entity.PageBean
import com.talviren.ssczlib.entity.UserCenterMegResp
import com.talviren.ssczlib.entity.UserCenterMegResp.MsgListBean
import com.talviren.ssczlib.entity.UserCenterMsgReq
import com.talviren.ssczlib.module.usercenter.adapter.UserMessageAdapter
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import kotlinx.android.synthetic.main.s_activity_user_message.*

/**
 * @describe 用戶消息
 */
class UserMessageActivity: BaseActivity() {

    // This list is shared with UserMessageAdapter, so it is edited in place and followed by
    // notifyDataSetChanged rather than replaced.
    private val messages = ArrayList<MsgListBean>()
    private lateinit var mAdapter: UserMessageAdapter
    // page holds the next page to request and starts at 1.
    private val pageBean = PageBean(1, 20)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.s_activity_user_message)
        setupViews()
    }

    private fun setupViews() {
        mAdapter = UserMessageAdapter(this, messages)
        msgContainer.setAdapter(mAdapter)
        msgContainer.setEmptyView("暂无消息")
        msgContainer.setOnLoadListener(object : CustomRefreshView.OnLoadListener {
            override fun onRefresh() {
                loadMessages(true)
            }

            override fun onLoadMore() {
                loadMessages(false)
            }
        })
        // No direct call to loadMessages is made; the first load goes through this call and the
        // listener.
        msgContainer.setRefreshing(true)
    }

    private fun loadMessages(refresh: Boolean) {

        if(refresh){
            // Resetting before the request makes a refresh always ask for page 1, whatever page
            // load more had reached.
            pageBean.page = 1
        }

        val recordService = RetrofitClient.createService(LotteryRecordApi::class.java)
        recordService.queryUserCenterMessages(UserCenterMsgReq(pageBean))
                .compose(RxSchedulers.IoMainScheduler.transformer()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<UserCenterMegResp>() {
                    override fun onData(obj: UserCenterMegResp) {

                        // The page advances only in onData, so after a failed request the next
                        // request asks for the same page. Example: a refresh fetches page 1 and
                        // leaves page at 2; the next load more fetches page 2 and leaves page at
                        // 3.
                        pageBean.page += 1

                        if(refresh){
                            // The list is cleared only when the reply arrives, so the old messages
                            // stay visible while a refresh is pending.
                            messages.clear()
                        }

                        messages.addAll(obj.msgList)

                        // A short page, for example 7 items, marks the end of the data; a full
                        // page of 20 makes no call here.
                        if (obj.msgList.size < 20) {
                            msgContainer.setNoMoreData()
                        }
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onFinish() {
                        msgContainer.stopRefresh()
                    }
                })
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserMessageActivity::class.java))
        }
    }
}
