/*
 * Renders each game category as a titled row holding a two-column grid of game names, with
 * alternating row backgrounds. A tap on a name is forwarded, together with its category, to
 * listener. Each bind creates a new GridLayoutManager and a new inner adapter over item.games, so
 * a recycled row never keeps the games of the category it showed before.
 */
package com.talviren.ssczlib.module.game.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameCategoryResponse.CategoryBean
import com.talviren.ssczlib.entity.GameCategoryResponse.CategoryBean.GamesBean

class GameCategoryAdapter(
    context: Context,
    arrayList: ArrayList<CategoryBean>
) : BaseRecyclerAdapter<CategoryBean>(context, arrayList) {
    interface OnGameClickListener {
        fun onGameClick(game: GamesBean, category: String)
    }

    /**
     * Read when a name is tapped, not when the row is bound, so a listener set after binding still
     * gets taps; while it is null, taps are ignored.
     */
    var listener: OnGameClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.s_item_game_menu
    }

    override fun convert(
        holder: BaseViewHolder,
        item: CategoryBean,
        position: Int
    ) {
        holder.setText(R.id.item_title, item.title)
        val recycler = holder.getView<RecyclerView>(R.id.item_recyclerView)
        recycler.layoutManager = GridLayoutManager(
            mContext,
            2
        )
        val root_view = holder.getView<View>(R.id.item_root)
        // Even positions are white and odd ones light gray, e.g. rows 0 and 2 white, rows 1 and 3
        // gray.
        if (position % 2 == 0) root_view.setBackgroundColor(DisplayUtils.getColor(mContext, R.color.white)) else root_view.setBackgroundColor(
            Color.parseColor("#F7F7F7")
        )
        // The anonymous adapter captures item, so each game tap reports the category of the row it
        // was bound in.
        val adapter = object : BaseRecyclerAdapter<GamesBean>(mContext, item.games) {
            override fun getLayoutId(): Int {
                return R.layout.s_item_game_menu_text
            }

            override fun convert(
                holder: BaseViewHolder,
                game: GamesBean,
                position: Int
            ) {
                holder.setText(R.id.item_name_text, game.name)
                holder.setOnClickListener(
                    R.id.item_name_text
                ) {
                    if (listener != null)
                        listener!!.onGameClick(
                            game,
                            item.category
                        )
                }
            }
        }
        recycler.adapter = adapter
    }
}
