/*
 * Shows a group's items as selectable type tiles whose checked state comes from the keys of
 * playItem6HMap and is not stored here. Clicking a tile reports it to listener with isAdd false if
 * it already matches and true otherwise, then refreshes the last recorded selected tile and the
 * clicked one. The map is only read here, so a tile changes look only if the listener's handler
 * updates the map.
 */
package com.talviren.ssczlib.module.game.adapter2

import android.content.Context
import android.view.View
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.select.OptionSelectListener

class ItemTypeAdapter(
    context: Context,
    val group: GameItemsResponse.GroupsBean,
    private val playItem6HMap: HashMap<String, ArrayList<GameItemsResponse.OptionBean>>
) : PlayLimitAdapter<GameItemsResponse.ItemsBean>(context, group.items) {

    var listener: OptionSelectListener? = null
    /**
     * Set during binding to the last position found matching. A tile that binds unmatched does not
     * reset it, and -1 means no bound tile has matched yet.
     */
    var selectedPosition: Int = -1
        private set

    override fun getLayoutId(): Int = R.layout.s_item_game_6h_type

    override fun convert(holder: BaseViewHolder, item: GameItemsResponse.ItemsBean, position: Int) {
        holder.setText(R.id.item_title, item.title)
        holder.setText(R.id.item_odds, item.description)

        holder.setOnClickListener(R.id.item_root, View.OnClickListener {
            val size = group.items.size
            // The range check skips -1 and any position past the end of the current list.
            if (selectedPosition in 0 until size) notifyItemChanged(selectedPosition)

            if (matchesPlayItem(item)) {
                listener?.onItemSelected(item, false)
            } else {
                listener?.onItemSelected(item, true)
            }
            // Both refreshes run after the listener returns, so map edits it makes synchronously
            // show when the tiles rebind.
            notifyItemChanged(position)
        })

        if (matchesPlayItem(item)) {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_type_checked)
            holder.setTextColorRes(R.id.item_title, R.color.white)
            holder.setTextColorRes(R.id.item_odds, R.color.white)

            // This is not tied to this item: any qualifying key in the map switches the matched
            // tile to odds2.
            if (hasMatchingOption()) holder.setText(R.id.item_odds, item.odds2)
            else holder.setText(R.id.item_odds, item.description)

            selectedPosition = position
        } else {
            holder.setBackgroundRes(R.id.item_root, R.drawable.s_bg_game_type)
            holder.setTextColorRes(R.id.item_title, R.color.textPrimary)
            holder.setTextColorRes(R.id.item_odds, R.color.textPrimary)
        }
    }

    // Keys are '@'-separated; index 2 holds the item and index 3 its title.
    private fun matchesPlayItem(bean: GameItemsResponse.ItemsBean): Boolean {
        // Example: key "0@g@x@t" matches an item with item "x" and title "t". Keys with fewer than
        // four fields never match.
        return playItem6HMap.keys.any { key ->
            val parts = key.split("@")
            parts.size > 3 && parts[2] == bean.item && parts[3] == bean.title
        }
    }

    // True if some key's option part (index 6) is among that key's selected options.
    private fun hasMatchingOption(): Boolean {
        return playItem6HMap.keys.any { key ->
            val parts = key.split("@")
            // Example: a seven-field key ending in "@o" qualifies only if its own list holds an
            // option "o".
            if (parts.size > 6) playItem6HMap[key]!!.any { it.option == parts[6] } else false
        }
    }
}
