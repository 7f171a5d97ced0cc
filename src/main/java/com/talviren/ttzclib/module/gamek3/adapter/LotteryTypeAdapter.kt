/*
 * Lists lottery types as tiles with icon, name and optional description, treating the last
 * position as a fixed score-transfer entry whose own LotteryGameBean data is never shown. A tap,
 * after a debounce shared by all rows, opens ScoreChangeActivity for that last row or
 * LotteryGameListActivity with the tapped bean for any other row.
 */
package com.talviren.ttzclib.module.gamek3.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.LotteryGameBean
import com.talviren.ttzclib.image.GlideHelper
import com.talviren.ttzclib.module.gamek3.activity.LotteryGameListActivity
import com.talviren.ttzclib.module.gamek3.activity.ScoreChangeActivity
import com.talviren.ttzclib.module.gamek3.banner.GameConfig

class LotteryTypeAdapter(private val context: Context, val lotteryGames: ArrayList<LotteryGameBean>) : BaseRecyclerAdapter<LotteryGameBean>(context, lotteryGames) {

    // 防抖：上次点击时间
    var lastClickTime: Long = 0

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_k3_lottery_type
    }

    override fun convert(viewHolder: BaseViewHolder, entity: LotteryGameBean, position: Int) {
        // 当前项不是最后一项时（最后一项固定为额度转换）
        if (position < lotteryGames.size - 1) {
            loadImage(entity.titlepic, viewHolder.getView(R.id.item_iv) as ImageView)
            viewHolder.setText(R.id.item_name, entity.title)
            val info = viewHolder.getView(R.id.item_info)
            // A null or empty desc hides the info line; setting it visible otherwise undoes a GONE
            // left on a recycled holder.
            if (TextUtils.isEmpty(entity.desc)) {
                info.visibility = View.GONE
            } else {
                info.visibility = View.VISIBLE
                viewHolder.setText(R.id.item_info, entity.desc)
            }
        } else { // 最后一项：额度转换
            (viewHolder.getView(R.id.item_iv) as ImageView).setImageResource(R.drawable.k3_score_change) // 固定res图标
            viewHolder.setText(R.id.item_name, "额度转换")
            // Forced visible for the same reason, since this holder may have last shown a game
            // without a description.
            viewHolder.getView(R.id.item_info).visibility = View.VISIBLE
            viewHolder.setText(R.id.item_info, "棋牌上分/下分")
        }

        // 给item整个布局设置点击事件
        val rootView = viewHolder.getView(R.id.item_root)
        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                // 防抖：距上次点击达到间隔才响应
                if (currentTime - lastClickTime >= GameConfig.requestIntervalMs) {
                    // position was captured at bind time but is compared with the list size at tap
                    // time, so the list must be rebound after items are added or removed.
                    if (position == lotteryGames.size - 1) {
                        // 最后一项：额度转换，直接启动Activity
                        mContext.startActivity(Intent(mContext, ScoreChangeActivity::class.java))
                    } else {
                        // 前面项：彩种列表页
                        LotteryGameListActivity.start(mContext, entity)
                    }
                }
                // Reset on every tap, so repeated taps closer together than the interval keep
                // being ignored.
                lastClickTime = currentTime
            }
        })
    }

    /**
     * 加载图片（默认占位图+错误图均为ic_home_icon_default）
     * @param imageUrl 图片地址
     * @param view 图片控件
     */
    private fun loadImage(imageUrl: String, view: ImageView) {
        GlideHelper.loadWithResIds(
            context, // 上下文
            imageUrl,
            view,
            R.drawable.ic_home_icon_default, // defloading：图片加载中占位图
            R.drawable.ic_home_icon_default  // deferror：图片加载失败占位图
        )
    }
}
