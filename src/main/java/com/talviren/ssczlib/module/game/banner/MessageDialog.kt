/*
 * Fetches home messages, keeps only those with non-empty content and shows them one per page in a
 * ViewPager inside a Dialog. The dialog is built in showMessages, which also assigns the lateinit
 * dialog field that the click handlers dismiss. A local currentPage, updated by the page listener,
 * decides whether the confirm button moves to the next page or finishes. When the user finishes or
 * closes, markMessagesRead reports every message up to currentPage as read.
 */
package com.talviren.ssczlib.module.game.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.ext.DimenUtil
import com.talviren.commonlib.ext.click
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.entity.HomeMsgResponse
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.MarkMsgReadResponse
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient

class MessageDialog(val activity: Activity) {

    /**
     * Assigned only in showMessages; reading it earlier throws, but clicks can only come from a
     * dialog that already exists.
     */
    lateinit var dialog: Dialog

    fun fetchUnreadMessages() {
        RetrofitClient.createService(HomeApi::class.java).getHomeMessages()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .subscribe(object : HttpResultObserver<HomeMsgResponse>() {
                    override fun onNext(result: HttpRootResult<HomeMsgResponse>) {
                        // Only code 0 reaches onData; any other code is dropped here without
                        // showing anything.
                        if (result.code == 0) {
                            onData(result.data)
                        }
                    }

                    override fun onData(data: HomeMsgResponse) {
                        val msgResult = data.msgResult
                        if (msgResult != null && msgResult.msg_list.isNotEmpty()) {
                            // Messages with null or empty content are dropped, so three messages
                            // with one empty body give a two-page dialog, and all-empty shows
                            // nothing.
                            val list = msgResult.msg_list.filter { item ->
                                !item.content.isNullOrEmpty()
                            }
                            if (list.isNotEmpty()) {
                                showMessages(list)
                            }
                        }
                    }

                    override fun shouldShowToast(): Boolean {
                        return false
                    }
                })
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun showMessages(msgs: List<HomeMsgResponse.MsgResultBean.MsgListBean>) {
        // The adapter, page listener and buttons read items, while markMessagesRead gets msgs;
        // both hold the same order, so page indexes match message indexes.
        val items = ArrayList<HomeMsgResponse.MsgResultBean.MsgListBean>()
        items.clear()
        items.addAll(msgs)

        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = layoutInflater.inflate(R.layout.s_dialog_msg, null)

        // Captured by the page listener, which writes it, and by both click handlers, which read
        // it.
        var currentPage = 0

        val viewPager = layout.findViewById<ViewPager>(R.id.viewPager)
        val btnConfirm = layout.findViewById<TextView>(R.id.btnConfirm)
        val tvPages = layout.findViewById<TextView>(R.id.tvPages)
        val ivClose = layout.findViewById<ImageView>(R.id.ivClose)

        val pagerAdapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun getCount(): Int {
                return items.size
            }

            // Each page is a plain TextView that is added to the container and returned as its own
            // page key, so isViewFromObject can compare by equality.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val textView = TextView(activity)
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                textView.text = items[position].content
                textView.layoutParams = layoutParams
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textView.setPadding(DimenUtil.dp(20), DimenUtil.dp(10), DimenUtil.dp(20), DimenUtil.dp(10))
                container.addView(textView)
                // Lets long message text scroll inside its page.
                textView.movementMethod = ScrollingMovementMethod.getInstance()
                return textView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }

        viewPager.adapter = pagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The counter is 1-based, so index 2 of 5 shows "3/5". The button says next one until
            // index items.size - 1, then it says confirm.
            override fun onPageSelected(position: Int) {
                tvPages.text = "${position + 1}/${items.size}"
                currentPage = position
                if (position < items.size - 1) {
                    btnConfirm.text = activity.getString(R.string.s_next_one)
                } else {
                    btnConfirm.text = activity.getString(R.string.confirm)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        btnConfirm.click {
            // With 4 pages, pages 0 to 2 advance the ViewPager, and page 3 dismisses and marks the
            // messages read.
            if (currentPage < items.size - 1) {
                // 点击下一条
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                // 最后一条点击确定
                dialog.dismiss()
                // Passing currentPage marks only the messages the user reached; on the last page
                // that is all of them.
                markMessagesRead(msgs, currentPage)
            }
        }

        // Closing early marks only pages 0 through currentPage; for example, closing on page 1 of
        // 4 marks the first two messages.
        ivClose.click {
            dialog.dismiss()
            markMessagesRead(msgs, currentPage)
        }

        dialog = Dialog(activity, R.style.CustomDialog)
        dialog.setContentView(layout)
        // Set directly so the dialog opens with the right counter before any page change reaches
        // onPageSelected.
        tvPages.text = "1/${items.size}"  //这里设置各个页面

        // With one message no page change will ever swap the label, so confirm must be set here.
        if (items.size == 1) {
            btnConfirm.text = activity.getString(R.string.confirm)
        }
        viewPager.currentItem = 0

        // The fetch result arrives asynchronously, and by then the activity may already be
        // destroyed.
        if (!dialog.isShowing && !activity.isDestroyed) {
            dialog.show()
        }
    }

    /**
     * Joins the msg_id of each message at index 0..index with commas, then drops the last comma.
     * For example, ids 7, 9 and 12 with index 1 give "7,9", which is sent in a single call.
     */
    private fun markMessagesRead(list: List<HomeMsgResponse.MsgResultBean.MsgListBean>, index: Int) {
        var ids = ""
        list.forEachIndexed { position, bean ->
            if (position <= index) {
                ids += "${bean.msg_id},"
            }
        }
        // 去掉末尾逗号
        ids = ids.substringBeforeLast(",")
        RetrofitClient.createService(HomeApi::class.java).markMessageRead(ids)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .subscribe(MarkReadCallback())
    }

    /**
     * Discards the mark-read result, since both overrides are empty.
     */
    class MarkReadCallback : HttpResultObserver<MarkMsgReadResponse>() {
        override fun onNext(result: HttpRootResult<MarkMsgReadResponse>) {
        }

        override fun onData(data: MarkMsgReadResponse) {
        }
    }
}
