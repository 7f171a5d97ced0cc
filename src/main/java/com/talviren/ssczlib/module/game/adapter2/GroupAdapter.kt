/*
 * Binds each group of a menu to a row that shows the group title above a nested two-column grid of
 * that group's items. For every row it builds a fresh child adapter picked by category and gives
 * it a selection key and the shared playItemMaps. It then relays the child's selection callbacks
 * to this adapter's listener.
 */
package com.talviren.ssczlib.module.game.adapter2

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.select.TitleItemListener

class GroupAdapter(
    context: Context,
    private val menu: GameItemsResponse.Menu,
    private var category: String,
    private val playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>,
    private val menuPosition: Int
) : BaseRecyclerAdapter<GameItemsResponse.GroupsBean>(context, menu.groups) {

    /**
     * Read only when a child item is clicked, so it can be set after binding. While it is null,
     * selections are dropped.
     */
    var listener: TitleItemListener? = null

    override fun getLayoutId(): Int = R.layout.s_item_game_item

    override fun convert(holder: BaseViewHolder, group: GameItemsResponse.GroupsBean, position: Int) {
        holder.setText(R.id.item_title, group.title)
        val rv = holder.getView(R.id.itemOddsRecyclerView) as RecyclerView
        // The grid always has 2 spans.
        rv.layoutManager = GridLayoutManager(mContext, 2)

        // Example: menuPosition 3, group "g", title "t" gives "3@g@t". Child adapters look up and
        // report selections under this key.
        val titleKey = "$menuPosition@${group.group}@${group.title}"
        // Only "k3" gets K3TextItemAdapter, which takes neither category nor menu.view. Every
        // other category, including unknown ones, uses TextItemAdapter.
        val adapter: PlayLimitAdapter<GameItemsResponse.ItemsBean> = when (category) {
            "k3" ->
                K3TextItemAdapter(mContext, group.items, titleKey, playItemMaps)
            else ->
                TextItemAdapter(mContext, group.items, category, menu.view, titleKey, playItemMaps)
        }
        adapter.callback = object : TitleItemListener {
            override fun onTitleItemSelected(key: String, item: GameItemsResponse.ItemsBean, isAdd: Boolean) {
                listener?.onTitleItemSelected(key, item, isAdd)
            }
        }
        // A new child adapter replaces the old one on every bind, so a recycled row never keeps
        // another group's items.
        rv.adapter = adapter
    }
}
