/*
 * Binds the home tab's lottery tiles. Each tile loads its thumbnail with an icon resource chosen
 * from the lottery id, shows the title and info, and reports taps to the single registered
 * ItemClickListener. When hasPublicity is set, position 0 gets the default home icon instead of a
 * lottery icon.
 */
package com.talviren.ttzclib.module.gamek3.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3HomeResponce
import com.talviren.ttzclib.image.GlideHelper
import com.talviren.ttzclib.module.gamek3.banner.GameConfig

/**
 * Lottery tiles of the home tab. With hasPublicity the first tile is the promotion tile, which
 * is no lottery and so has no lottery icon of its own.
 */
class LotteryAdapter(context: Context, list: ArrayList<K3HomeResponce.LotteryBean>, private val hasPublicity: Boolean = false) :
    BaseRecyclerAdapter<K3HomeResponce.LotteryBean>(context, list) {

    private var listener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getLayoutId(viewType: Int) = R.layout.item_k3_lottery_type

    override fun convert(holder: BaseViewHolder, item: K3HomeResponce.LotteryBean, position: Int) {
        // The one icon resource is passed twice to loadWithResIds, filling both of its resource-id
        // arguments. So the promotion tile and the lottery tiles differ only in that fallback
        // image.
        val icon = if (hasPublicity && position == 0) R.drawable.ic_home_icon_default else GameConfig.getLiveIconRes(item.id)
        GlideHelper.loadWithResIds(mContext, item.thumb, holder.getView(R.id.item_iv) as ImageView, icon, icon)
        holder.setText(R.id.item_name, item.title)
        holder.setText(R.id.item_info, item.info)
        // The listener field is read when the tile is clicked, not when it is bound. A listener
        // set after binding still gets the tap, and with none set a tap does nothing.
        holder.getView(R.id.item_root).setOnClickListener(View.OnClickListener { listener?.onItemClick(item, position) })
    }

    interface ItemClickListener {
        fun onItemClick(item: K3HomeResponce.LotteryBean, position: Int)
    }
}
