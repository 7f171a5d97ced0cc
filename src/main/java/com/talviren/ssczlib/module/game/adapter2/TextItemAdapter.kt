/*
 * Binds an item's odds and title and styles the title by category and view: balls for "hk",
 * squares for "pk" and round shapes for "ssc" and "28". It then colours the row by whether
 * containsTitleKey finds the item in playItemMaps. Clicks toggle the item through callback. A
 * present item is reported for removal. An absent item is reported for addition straight away for
 * categories other than "pk" and "ssc", and for those two only when checkLimit allows it. The row
 * is refreshed after each click either way.
 */
package com.talviren.ssczlib.module.game.adapter2

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talviren.commonlib.ext.DimenUtil
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.banner.GameDataStore

class TextItemAdapter(
    context: Context,
    list: List<GameItemsResponse.ItemsBean>,
    val category: String,
    private var view: String,
    private val titleKey: String,
    private val playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>
) : PlayLimitAdapter<GameItemsResponse.ItemsBean>(context, list) {

    override fun getLayoutId(): Int = R.layout.s_item_game_item_txt

    override fun convert(holder: BaseViewHolder, item: GameItemsResponse.ItemsBean, position: Int) {
        val oddView = holder.getView(R.id.item_txt_odd) as TextView
        oddView.text = GameDataStore.trimTrailingZeros(item.odds)

        val titleView = holder.getView(R.id.item_txt_title) as TextView
        titleView.text = item.title

        // New wrap-content params on every bind mean a 24dp size from a recycled holder does not
        // carry over to branches that leave them unchanged.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        when (category) {
            "hk" -> {
                // For "hk", the ball, 24dp size and white text apply only when
                // setSixHNumberBackground returns true; other titles drop a recycled ball.
                if (GameDataStore.setSixHNumberBackground(titleView)) {
                    params.width = DimenUtil.dp(24)
                    params.height = DimenUtil.dp(24)
                    titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
                } else {
                    titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
                    titleView.background = null
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            "pk" -> {
                // Only the "square" view gets the pk background, white text and the 24dp size.
                // Other views just get the primary text colour.
                if ("square" == view) {
                    GameDataStore.setPkNumberBackground(titleView)
                    titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
                    params.width = DimenUtil.dp(24)
                    params.height = DimenUtil.dp(24)
                } else {
                    titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
                }
            }
            "ssc", "28" -> {
                // In the "round" view, "ssc" and "28" titles get a fixed 24dp ssc shape. Their
                // text colour is set only by the selection step below.
                if ("round" == view) {
                    params.width = DimenUtil.dp(24)
                    params.height = DimenUtil.dp(24)
                    titleView.setBackgroundResource(R.drawable.s_shape_game_num_ssc)
                }
            }
        }
        titleView.layoutParams = params

        // When view is non-empty, titles that isSixHNumber accepts keep the colour set above, in
        // every category. With an empty view the title always takes the selection colour.
        if (containsTitleKey(titleKey, playItemMaps, item)) {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_item_checked)
            oddView.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
            if (!TextUtils.isEmpty(view)) {
                if (!GameDataStore.isSixHNumber(item.title)) {
                    titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
                }
            } else {
                titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
            }
        } else {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_item)
            oddView.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
            if (!TextUtils.isEmpty(view)) {
                if (!GameDataStore.isSixHNumber(item.title)) {
                    titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
                }
            } else {
                titleView.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
            }
        }

        // Example: an unselected "hk" item is added without any check. An unselected "pk" item is
        // added only if checkLimit(item, playItemMaps, titleKey) returns true, and otherwise
        // nothing is reported.
        holder.setOnClickListener(R.id.item_root, View.OnClickListener {
            val selected = containsTitleKey(titleKey, playItemMaps, item)
            if (selected) {
                callback?.onTitleItemSelected(titleKey, item, false)
            } else if (category != "pk" && category != "ssc") {
                callback?.onTitleItemSelected(titleKey, item, true)
            } else if (checkLimit(item, playItemMaps, titleKey)) {
                callback?.onTitleItemSelected(titleKey, item, true)
            }
            // The refresh runs even when nothing was reported and redraws the row from the current
            // map state.
            notifyItemChanged(position)
        })
    }
}
