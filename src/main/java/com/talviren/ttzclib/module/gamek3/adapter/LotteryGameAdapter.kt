/*
 * Shows a list of game tiles, each with a thumbnail loaded through GlideHelper and a title, and
 * reports taps through listener. Taps share one debounce timestamp across all tiles, and every
 * tile reports the same constructor-supplied gameId rather than anything from its own DataBean.
 */
package com.talviren.ttzclib.module.gamek3.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.DataBean
import com.talviren.ttzclib.image.GlideHelper
import com.talviren.ttzclib.module.gamek3.banner.GameConfig

class LotteryGameAdapter(private val context: Context, datas: ArrayList<DataBean>, val gameId: String) : BaseRecyclerAdapter<DataBean>(context, datas) {

    var lastClickTime: Long = 0 // 记录上次点击时间（防抖）
    var listener: GameClickListener? = null

    override fun convert(viewHolder: BaseViewHolder, entity: DataBean, position: Int) {
        loadImage(entity.thumb, viewHolder.getView(R.id.item_iv) as ImageView)
        viewHolder.setText(R.id.item_tv, entity.title)
        viewHolder.getView(R.id.item_root).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                // Uses >=, so a tap exactly one interval after the previous tap is accepted.
                if (currentTime - lastClickTime >= GameConfig.requestIntervalMs) {
                    listener?.onGameClick(gameId)
                }
                // Reset on every tap, accepted or not: with a 500 ms interval, taps at 1000, 1300
                // and 1600 fire only at 1000, since each ignored tap restarts the wait.
                lastClickTime = currentTime // 更新上次点击时间
            }
        })
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_lottery_game
    }

    /**
     * 加载图片
     */
    private fun loadImage(imageUrl: String, view: ImageView) {
        GlideHelper.loadWithResIds(
            context, // 构造函数传入的 context
            imageUrl,
            view,
            R.drawable.ic_home_icon_default, // defloading：加载中占位
            R.drawable.ic_home_icon_default  // deferror：失败占位（与加载中一致）
        )
    }

    interface GameClickListener {
        fun onGameClick(gameId: String?)
    }
}
