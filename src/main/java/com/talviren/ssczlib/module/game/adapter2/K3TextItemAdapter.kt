/*
 * Renders k3 items whose title holds one or more comma-separated values, drawing listed values as
 * dice backgrounds across up to three text views, with the odds beside them. Selection state comes
 * from containsTitleKey with the row's titleKey and the shared playItemMaps. A click reports
 * removal through callback when the item is contained and addition otherwise, with no limit check,
 * then refreshes the row.
 */
package com.talviren.ssczlib.module.game.adapter2

import android.content.Context
import android.view.View
import android.widget.TextView
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.banner.GameDataStore

class K3TextItemAdapter(
    context: Context,
    list: List<GameItemsResponse.ItemsBean>,
    private val titleKey: String,
    private val playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>
) : PlayLimitAdapter<GameItemsResponse.ItemsBean>(context, list) {

    override fun getLayoutId(): Int = R.layout.s_item_game_item_txt_k3

    override fun convert(holder: BaseViewHolder, item: GameItemsResponse.ItemsBean, position: Int) {
        val title = item.title
        // A title without commas yields one part and "1,2" yields two. Parts beyond the third are
        // never shown.
        val split = title.split(",")
        val view1 = holder.getView(R.id.item_txt_1) as TextView
        val view2 = holder.getView(R.id.item_txt_2) as TextView
        val oddView = holder.getView(R.id.item_txt_odd) as TextView
        val view3 = holder.getView(R.id.item_txt_3) as TextView

        // Stays true only while the first view shows plain title text instead of dice images.
        var isDefaultStyle = true
        oddView.text = GameDataStore.trimTrailingZeros(item.odds.toString())

        // For multi-part titles the title text is cleared and the second view is shown, and
        // view1's text colour is left alone when the selection colours are applied.
        if (split.size > 1) {
            holder.setVisible(R.id.item_txt_2, true)
            isDefaultStyle = false
            view1.text = ""
            when {
                // Example: "4,5" fills two views and hides the third.
                split.size == 2 -> {
                    // Each part is tested against getDiceNumbers() before toInt, so only listed
                    // values are parsed. A part not in the list leaves that view's background
                    // untouched.
                    if (GameDataStore.getDiceNumbers().contains(split[0])) {
                        view1.setBackgroundResource(GameDataStore.getDiceDrawable(split[0].toInt()))
                        styleView(view1)
                    }
                    if (GameDataStore.getDiceNumbers().contains(split[1])) {
                        view2.setBackgroundResource(GameDataStore.getDiceDrawable(split[1].toInt()))
                        styleView(view2)
                    }
                    holder.setVisible(R.id.item_txt_3, false)
                }
                else -> {
                    // Three or more parts, for example "1,2,3", fill all three views. A fourth
                    // part is ignored.
                    if (GameDataStore.getDiceNumbers().contains(split[0])) {
                        view1.setBackgroundResource(GameDataStore.getDiceDrawable(split[0].toInt()))
                        styleView(view1)
                    }
                    if (GameDataStore.getDiceNumbers().contains(split[1])) {
                        view2.setBackgroundResource(GameDataStore.getDiceDrawable(split[1].toInt()))
                        styleView(view2)
                    }
                    if (GameDataStore.getDiceNumbers().contains(split[2])) {
                        view3.setBackgroundResource(GameDataStore.getDiceDrawable(split[2].toInt()))
                        styleView(view3)
                    }
                    holder.setVisible(R.id.item_txt_3, true)
                }
            }
        } else {
            // A single part is drawn as a die when it is listed. Otherwise the title shows as
            // plain text.
            if (GameDataStore.getDiceNumbers().contains(split[0])) {
                view1.setBackgroundResource(GameDataStore.getDiceDrawable(split[0].toInt()))
                view1.text = ""
                styleView(view1)
                isDefaultStyle = false
            } else {
                view1.text = item.title
                // The transparent background removes a die image that a recycled holder may still
                // carry.
                view1.setBackgroundColor(DisplayUtils.getColor(mContext, R.color.transparent))
            }
            // Single-part items hide the second and third views, which an earlier multi-part bind
            // may have shown.
            holder.setVisible(R.id.item_txt_2, false)
            holder.setVisible(R.id.item_txt_3, false)
        }

        holder.setOnClickListener(R.id.item_root, View.OnClickListener {
            if (containsTitleKey(titleKey, playItemMaps, item)) {
                callback?.onTitleItemSelected(titleKey, item, false)
            } else {
                callback?.onTitleItemSelected(titleKey, item, true)
            }
            // The refresh comes after the callback, so map changes made by its handler appear when
            // the row rebinds.
            notifyItemChanged(position)
        })

        // Checked rows get white odds. view1's text colour follows only when view1 shows plain
        // title text.
        if (containsTitleKey(titleKey, playItemMaps, item)) {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_item_checked)
            oddView.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
            if (isDefaultStyle) view1.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
        } else {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_item)
            oddView.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
            if (isDefaultStyle) view1.setTextColor(DisplayUtils.getColor(mContext, R.color.textPrimary))
        }
    }

    private fun styleView(view: TextView) {
    }
}
