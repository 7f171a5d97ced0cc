/*
 * Shows the left-hand menu list, highlighting the row at selectedIndex and drawing each row's dot
 * yellow or gray from selectedPositions. Tapping an unselected row moves selectedIndex, rebinds
 * the whole list so the old and new rows swap styles, and then tells listener which position and
 * Menu were chosen.
 */
package com.talviren.ttzclib.module.gamek3.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3GameResponce

//左边菜单
class LeftMenuAdapter(private val context: Context, menus: ArrayList<K3GameResponce.Menu>) : BaseRecyclerAdapter<K3GameResponce.Menu>(context, menus) {

    /**
     * Starts at 0, so the first row is highlighted before any tap; a tap on the row already
     * selected does nothing and sends no callback.
     */
    var selectedIndex = 0

    // 圆点显示为黄色的位置
    val selectedPositions = HashSet<Int>()
    var listener: MenuSelectListener? = null

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_k3_left_menu
    }

    override fun convert(viewHolder: BaseViewHolder, entity: K3GameResponce.Menu, position: Int) {
        val circle = viewHolder.getView(R.id.tvCircle)
        val tvName = viewHolder.getView(R.id.item_name) as TextView
        tvName.text = entity.name
        // 设置背景
        val rootView = viewHolder.getView(R.id.item_root)
        if (position == selectedIndex) {
            rootView.setBackgroundResource(R.drawable.k3_bg_left_menu_check)
            tvName.setTextColor(context.resources.getColor(R.color.white))
        } else {
            rootView.setBackgroundResource(R.drawable.k3_bg_left_menu_default)
            tvName.setTextColor(context.resources.getColor(R.color.textPrimary))
        }

        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 避免重复点击
                if (selectedIndex != position) {
                    selectedIndex = position
                    // 刷新列表
                    notifyDataSetChanged()
                    // 回调
                    listener?.onMenuClick(position, entity)
                }
            }
        })
        // The dot depends only on selectedPositions, not on selectedIndex; the adapter only reads
        // the set, so whoever changes it must refresh the list for the dots to update.
        circle.setBackgroundResource(if (selectedPositions.contains(position)) R.drawable.k3_bg_circle_yellow else R.drawable.k3_bg_circle_gray)

    }

    interface MenuSelectListener {
        fun onMenuClick(position: Int, menu: K3GameResponce.Menu)
    }
}
