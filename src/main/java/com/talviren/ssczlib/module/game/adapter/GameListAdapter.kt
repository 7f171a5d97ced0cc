/*
 * Binds each home game to its name, its time description and an image loaded from a fixed host
 * plus item.img. A tap opens GameActivity with the game's id, name and category. Taps are
 * throttled for the whole adapter through lastClickTime.
 */
package com.talviren.ssczlib.module.game.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.HomeGameResponse
import com.talviren.ssczlib.module.game.activity.GameActivity
import com.talviren.ssczlib.session.image.ImageLoader

class GameListAdapter(context: Context, list: List<HomeGameResponse.GamesBean>) :
    BaseRecyclerAdapter<HomeGameResponse.GamesBean>(context, list) {

    /**
     * Shared by all rows, so a tap on any row blocks taps on every row for the next 1.5 s.
     */
    var lastClickTime: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.s_item_home_lottery
    }

    override fun convert(
        holder: BaseViewHolder,
        item: HomeGameResponse.GamesBean,
        position: Int
    ) {
        holder.setText(R.id.item_name, item.name)
        holder.setText(R.id.item_info, item.time_desc)
        ImageLoader.load(
            mContext,
            "http://images.example" + item.img,
            holder.getView<ImageView>(R.id.item_iv),
            R.drawable.ic_home_icon_default,
            R.drawable.ic_home_icon_default
        )
        holder.setOnClickListener(R.id.item_root, View.OnClickListener {

            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= 1500) {
                GameActivity.start(mContext, item.game, item.name, item.category)
            }
            // Updated even for ignored taps, so repeated tapping keeps extending the block: taps
            // at 0, 1000 and 2000 ms open a game only at 0 ms.
            lastClickTime = curClickTime
        }
        )
    }

}
