/*
 * Draws a vertical menu in which the entry at selectedPosition is highlighted with an orange
 * gradient and white text. Entries whose positions are in selectedPositions get a yellow dot; all
 * others get a gray one. Tapping a different entry moves the highlight, rebinds every row and then
 * calls onMenuClickListener. Tapping the entry that is already highlighted does nothing.
 */
package com.talviren.ssczlib.module.game.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse

class LeftMenuAdapter(private val context: Context, arrayList: ArrayList<GameItemsResponse.Menu>) :
    BaseRecyclerAdapter<GameItemsResponse.Menu>(
        context,
        arrayList
    ) {

    var onMenuClickListener: OnMenuClickListener? = null

    /**
     * Starts at 0, so the first entry is highlighted before any tap.
     */
    var selectedPosition = 0
    /**
     * Read only while binding, so after the owner changes it the dots update only once rows are
     * rebound.
     */
    val selectedPositions = HashSet<Int>()

    override fun getLayoutId(position: Int): Int {
        return R.layout.s_item_left_menu
    }

    @SuppressLint("SetTextI18n")
    override fun convert(
        holder: BaseViewHolder,
        data: GameItemsResponse.Menu,
        position: Int
    ) {
        val circle_tv = holder.getView<View>(R.id.tvCircle)

        val title_tv = holder.getView<TextView>(R.id.item_name)
        // Titles longer than six characters are split at half their length onto two lines: a
        // seven-character title gives 3 characters, then 4.
        title_tv.text =
            if (data.title.length > 6) data.title.substring(
                0,
                data.title.length / 2
            ) + "\n" + data.title.substring(
                data.title.length / 2
            ) else data.title

        val root_view = holder.getView<View>(R.id.item_root)
        if (position == selectedPosition) {
            root_view.setBackgroundResource(R.drawable.s_gradint_orange)
            title_tv.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
        } else {
            root_view.setBackgroundResource(R.drawable.s_bg_left_menu_default)
            title_tv.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
        }
        root_view.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                // A full refresh repaints both the previously highlighted row and the newly
                // highlighted one before the listener is told.
                notifyDataSetChanged()
                onMenuClickListener?.onMenuClick(position, data)
            }
        }

        if(selectedPositions.contains(position)){
            circle_tv.setBackgroundResource(R.drawable.s_bg_circle_yellow)
        }else{
            circle_tv.setBackgroundResource(R.drawable.s_bg_circle_gray)
        }
    }

    interface OnMenuClickListener {
        fun onMenuClick(position: Int, menu: GameItemsResponse.Menu?)
    }

}
