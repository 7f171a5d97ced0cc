/*
 * Lists poker services. Every item but the last opens PokerListActivity for its service. The last
 * item shows a fixed score-change icon and opens ScoreChangeActivity with the whole list. The
 * other items load their image from a fixed host plus their logo, and a tap within 1.5 s of the
 * previous tap on any item is dropped.
 */
package com.talviren.ssczlib.module.game.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.HomePokerResponse
import com.talviren.ssczlib.module.game.activity.PokerListActivity
import com.talviren.ssczlib.module.game.activity.ScoreChangeActivity
import com.talviren.ssczlib.session.image.ImageLoader

class PokerServiceAdapter(context: Context, list: List<HomePokerResponse.ServicesBean>) :
    BaseRecyclerAdapter<HomePokerResponse.ServicesBean>(context, list) {

    private var lastClickTime: Long = 0
    /**
     * Kept so the full list can go to ScoreChangeActivity; the cast at the click throws
     * ClassCastException unless callers pass an ArrayList.
     */
    val services: List<HomePokerResponse.ServicesBean> = list

    override fun getLayoutId(): Int {
        return R.layout.s_item_home_lottery
    }

    override fun convert(
        holder: BaseViewHolder,
        item: HomePokerResponse.ServicesBean,
        position: Int
    ) {
        holder.setText(R.id.item_name, item.name)
        holder.setText(R.id.item_info, item.desc)

        // The last position is reserved: with 4 services, positions 0 to 2 load their logos and
        // position 3 shows ic_score_change whatever its logo is.
        if (position < mDatas.size - 1) {
            ImageLoader.load(
                mContext,
                "http://images.example" + item.logo,
                holder.getView<ImageView>(R.id.item_iv),
                R.drawable.ic_home_icon_default,
                R.drawable.ic_home_icon_default
            )
        } else {
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.ic_score_change)
        }

        holder.setOnClickListener(R.id.item_root, View.OnClickListener {

            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= 1500) {
                // The same last-position rule decides the target: only the final item opens the
                // score-change screen.
                if(position < mDatas.size - 1) {
                    PokerListActivity.start(mContext, item.service, item.name)
                }else{
                    ScoreChangeActivity.start(mContext, services as ArrayList<HomePokerResponse.ServicesBean>)
                }
            }
            // Stored for ignored taps too, so rapid tapping keeps every item blocked until a pause
            // of 1.5 s.
            lastClickTime = curClickTime
        }
        )
    }

}
