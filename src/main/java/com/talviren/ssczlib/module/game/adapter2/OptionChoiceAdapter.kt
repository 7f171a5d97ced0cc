/*
 * A list adapter for the options of one play type. An option's selected state is read from the
 * shared `optionMap`, looking at every key that contains `playTitle`, and not from
 * `selectedPositions`. A click is ignored with a toast unless some key contains the title.
 * Otherwise the click deselects, or selects if the count from `countTitleItems` is under
 * `computeRestriction`, and reports the change through `optionCallback`. The adapter never writes
 * `optionMap` itself, so the style after `notifyItemChanged` shows whatever the map holds by the
 * time the row rebinds.
 */
package com.talviren.ssczlib.module.game.adapter2

import android.content.Context
import android.view.View
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.select.OptionSelectListener

/**
 * 玩法选项列表适配器
 */
class OptionChoiceAdapter(context: Context,
                          list: List<GameItemsResponse.OptionBean>,
                          playItem6HMap: HashMap<String, ArrayList<GameItemsResponse.OptionBean>>,
                          title: String)
      : PlayLimitAdapter<GameItemsResponse.OptionBean>(context, list) {
    /**
     * This stores row positions as values. `remove(position)` on this `ArrayList<Int>` removes the
     * matching value, not the element at that index.
     */
    val selectedPositions = ArrayList<Int>()
    var optionCallback: OptionSelectListener? = null
    private val optionMap = playItem6HMap
    private val playTitle = title

    override fun getLayoutId(): Int = R.layout.s_item_game_6h_snum

    override fun convert(holder: BaseViewHolder, bean: GameItemsResponse.OptionBean, position: Int) {
        holder.setText(R.id.item_title, bean.title)

        holder.setOnClickListener(R.id.item_root, View.OnClickListener {
            if (!hasTitleEntries()) {
                ToastUtils.showLong(mContext.getString(R.string.s_game_pls_choose_type))
                return@OnClickListener
            }

            // The selected state comes from `optionMap`, so a row counts as selected even if it
            // was never added to `selectedPositions`.
            val selected = isSelected(bean)
            if (selected) {
                selectedPositions.remove(position)
                optionCallback?.onOptionSelected(bean, false);
            } else {
                // Example: with a limit of 5 and 5 entries already stored under the title's key, a
                // sixth tap shows the "at most 5" toast and changes nothing.
                val restriction = computeRestriction()
                if (countTitleItems() >= restriction) {
                    val s = mContext.getString(R.string.s_game_choice_most, restriction.toString())
                    ToastUtils.showLong(s)
                } else {
                    selectedPositions.add(position)
                    optionCallback?.onOptionSelected(bean, true);
                }
            }
            notifyItemChanged(position)
        })

        /**
         *  根据选中状态设置样式
         */
        val selected = isSelected(bean)
        if (selected) {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_type_checked)
            holder.setTextColorRes(R.id.item_title, R.color.white)
        } else {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_type)
            holder.setTextColorRes(R.id.item_title, R.color.textPrimary)
        }
    }

    /**
     * 是否选中
     */
    private fun isSelected(bean: GameItemsResponse.OptionBean): Boolean {

        // The match is a substring match on the key, and every matching key is searched. An option
        // matches when both `title` and `option` are equal.
        for (key in optionMap.keys) {
            if (key.contains(playTitle)) {
                val arrayList = optionMap[key]!!
                if (arrayList.any { it.title == bean.title && it.option == bean.option }) return true
            }
        }

        return false
    }

    /**
     * 该类型最多可选数
     */
    private fun computeRestriction(): Int {

        // The key is split on "@". With more than 10 parts, the last part is the limit. With 9 or
        // 10 parts, part 8 is split on "," and its second value is used; for example, "2,6" gives
        // 6. Otherwise the search moves on, and the default is 100. A non-numeric value throws
        // `NumberFormatException`.
        for (key in optionMap.keys) {
            if (key.contains(playTitle)) {
                val split = key.split("@")
                if (split.size > 10) return split[split.size - 1].toInt()
                if (split.size > 8) {
                    val restrictions = split[8].split(",")
                    if (restrictions.size > 1) return restrictions[1].toInt()
                }
            }
        }

        return 100
    }

    /**
     * 判断 该类型已选的选项数
     */
    private fun countTitleItems(): Int {

        // Only the first matching key in the HashMap's iteration order is counted. Any other keys
        // that contain the title are ignored.
        for (key in optionMap.keys) {
            if (key.contains(playTitle)) {
                val arrayList = optionMap[key]!!
                return arrayList.size
            }
        }

        return 0
    }

    /**
     * 判断 是否选择了该类型
     */
    private fun hasTitleEntries(): Boolean {
        // This is the same substring test used by the other lookups, so a title that is part of a
        // longer key also counts.
        for (key in optionMap.keys) {
            if (key.contains(playTitle)) return true
        }
        return false
    }
}
