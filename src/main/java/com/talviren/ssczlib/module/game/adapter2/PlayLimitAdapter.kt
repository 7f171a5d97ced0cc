/*
 * A base adapter that provides play-limit checks over a map from title keys to lists of chosen
 * items. `checkLimit` first caps the size of a single key's list, then caps how often one rank
 * title is chosen across all keys that contain "title". Whenever a check fails, it shows a toast
 * and returns false, leaving the caller to skip the selection. `containsTitleKey` lets subclasses
 * test whether an item is already chosen under a given key.
 */
package com.talviren.ssczlib.module.game.adapter2

import android.content.Context
import android.text.TextUtils
import com.talviren.commonlib.base.CommonLib
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.select.TitleItemListener

/**
 * 玩法限制
 */
abstract class PlayLimitAdapter<T>(context: Context, list: List<T>) : BaseRecyclerAdapter<T>(context, list) {
    /**
     * These are the rank titles "0" through "10". Only items with one of these titles count toward
     * the same-rank limit.
     */
    private val numberOption = arrayListOf<String>("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")

    var callback: TitleItemListener? = null

    /**
     * 是否已选中该玩法项
     */
    fun containsTitleKey(titleKey: String, playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>, itemsBean: GameItemsResponse.ItemsBean): Boolean {
        // Returns false when the key is absent. Otherwise an item matches when both `item` and
        // `title` are equal.
        if (!playItemMaps.containsKey(titleKey)) return false

        val arrayList = playItemMaps[titleKey]

        for (bean in arrayList!!) {
            if (bean.item == itemsBean.item) {
                if (bean.title == itemsBean.title) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 玩法限制
     */
    fun checkLimit(item: GameItemsResponse.ItemsBean, playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>, titleKey: String, limitCount: Int = 7,
                   toastStr: String = CommonLib.getContext().resources.getString(R.string.s_game_limit_pk_total_num)): Boolean {

        //最多选数
        if (playItemMaps.containsKey(titleKey) && titleKey.contains("title")) {
            // The cap applies only to keys containing "title". With the default `limitCount` of 7,
            // a key already holding 7 items blocks an eighth.
            if (playItemMaps[titleKey]!!.size >= limitCount) {
                ToastUtils.showShort(toastStr)
                return false
            }
        }

        //最多选数 同一排名
        return checkSameRankCount(item, playItemMaps, titleKey)
    }

    /**
     * 玩法限制 - 同一排名最多选数
     */
    private fun checkSameRankCount(item: GameItemsResponse.ItemsBean, playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>, titleKey: String): Boolean {
        // This counts stored items across every "title" key whose title equals `item.title`. The
        // count stays 0 unless `item.title` is in `numberOption`. Example: with 7 stored items
        // titled "3", a new "3" is refused.
        var titlenum = 0//计数
        for (key in playItemMaps.keys) {
            if (key.contains("title")) {
                val arrayList = playItemMaps[key]!!
                for (bean in arrayList) {
                    if (TextUtils.equals(item.title, bean.title)) {
                        if (numberOption.contains(item.title)) {
                            titlenum++
                        }
                    }
                }
            }
        }

        if (titlenum >= 7) {
            val str = CommonLib.getContext().resources.getString(R.string.s_game_limit_pk_same_rank)
            ToastUtils.showShort(str)
            return false
        }

        return true
    }

}
