/*
 * Binds each GameBean into a titled row on a striped background and nests a two-column grid of
 * that game's DataBean entries inside it. Each bind builds a fresh layout manager and anonymous
 * sub-adapter, so the nested list follows the entity currently bound. A tap on a sub-item passes
 * through one debounce shared by every row, because lastClickTime and isEnabled belong to the
 * outer adapter. An accepted tap then reaches listener with the item and its parent game's title.
 */
package com.talviren.ttzclib.module.gamek3.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3GameResponce.GameBean
import com.talviren.ttzclib.entity.gamek3.K3GameResponce.GameBean.DataBean
import com.talviren.ttzclib.module.gamek3.banner.GameConfig

/**
 * 游戏菜单列表适配器：每个菜单项内含2列子菜单
 */
class K3MenuAdapter(context: Context, arrayList: ArrayList<GameBean>) : BaseRecyclerAdapter<GameBean>(context, arrayList) {

    // 子菜单点击回调
    var listener: ChooseListener? = null

    // 开关菜单点击
    var isEnabled: Boolean = true
        /**
         * Outside code can read the flag but only this class can assign it; a sub-item tap is
         * ignored whenever it is false.
         */
        private set

    // 防止重复点击：记录上次点击时间
    var lastClickTime: Long = 0

    override fun convert(viewHolder: BaseViewHolder, entity: GameBean, position: Int) {
        // 1. 绑定游戏名称
        viewHolder.setText(R.id.item_name, entity.title)

        // 2. 初始化菜单内子RecyclerView（2列布局）
        val menuRecyclerView = viewHolder.getView(R.id.item_recyclerView) as RecyclerView
        // Created anew on every bind, together with the sub-adapter below, so a recycled row never
        // keeps the grid of the game it showed before.
        val layoutManager = GridLayoutManager(mContext, 2) // Grid布局：2列
        menuRecyclerView.setLayoutManager(layoutManager)

        // 3. 设置菜单项背景色：交替白底、浅灰底
        val rootLayout = viewHolder.getView(R.id.item_root)
        if (position % 2 == 0) {
            rootLayout.setBackgroundColor(mContext.resources.getColor(R.color.white)) // 偶数位置：白底
        } else {
            rootLayout.setBackgroundColor(Color.parseColor("#F7F7F7")) // 奇数位置：浅灰底
        }

        // 4. 子菜单适配器
        val subMenuAdapter = object : BaseRecyclerAdapter<DataBean>(mContext, entity.data) {
            override fun getLayoutId(viewType: Int): Int {
                return R.layout.item_k3_type_menu_text // 子菜单项布局：Text类型
            }

            override fun convert(holder: BaseViewHolder, item: DataBean, itemPosition: Int) {
                val itemText = holder.getView(R.id.item_name_text) as TextView

                // 绑定子菜单名称
                itemText.text = item.title
                itemText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // 防抖：间隔须超过GameConfig配置的时间
                        val currentTime = System.currentTimeMillis()
                        // Runs on every tap, before the debounce check, whether or not the tap is
                        // accepted.
                        GameConfig.checkString("========currentTimeMillis====== " + currentTime + " " + lastClickTime)

                        // 开关打开时才响应点击
                        if (currentTime - lastClickTime > GameConfig.requestIntervalMs && isEnabled) {
                            // Updated only when a tap is accepted, and the comparison above is
                            // strict: with a 500 ms interval, taps at 1000, 1300 and 1600 fire at
                            // 1000 and 1600, while a tap at exactly 1500 would be dropped.
                            lastClickTime = currentTime
                            GameConfig.checkString("========currentTimeMillis==chooseListner?.choose(t2,t.title)")
                            // entity is the outer GameBean captured at bind time, so the title
                            // sent is the parent game's, not the sub-item's.
                            listener?.onChoose(item, entity.title) // 回调：传递子菜单项 + 主游戏名称
                        }
                    }
                })
            }
        }

        // 5. 给子RecyclerView设置适配器
        menuRecyclerView.adapter = subMenuAdapter
    }

    // 重写：返回主菜单项布局id（item_k3_type_menu.xml）
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_k3_type_menu
    }

    // 子菜单点击回调接口
    interface ChooseListener {
        // 点击子菜单时回调
        fun onChoose(bean: DataBean, gameTitle: String)
    }
}
