/*
 * Shows poker games as an icon, loaded from a fixed host plus data.icon, with a name below it. A
 * tap hands the game id, as a string, to listener. One lastClickTime covers all items, so a tap
 * within 1.5 s of the previous tap on any item is dropped.
 */
package com.talviren.ssczlib.module.game.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.PokerGameResponse
import com.talviren.ssczlib.session.image.ImageLoader

class PokerGameAdapter(private val context: Context, datas: ArrayList<PokerGameResponse.PokerBean>) :
    BaseRecyclerAdapter<PokerGameResponse.PokerBean>(
        context,
        datas
    ) {
    private var lastClickTime: Long = 0
    /**
     * Read when an item is tapped; while it is null, taps are ignored.
     */
    var listener: OnPokerClickListener? = null

    private fun loadImage(url: String, imageView: ImageView) {

        ImageLoader.load(context, url, imageView, R.drawable.ic_home_icon_default, R.drawable.ic_home_icon_default)
    }

    interface OnPokerClickListener {
        fun onPokerClick(gameId: String)
    }

    override fun getLayoutId(position: Int): Int {
        return R.layout.s_item_poker_game
    }

    override fun convert(holder: BaseViewHolder, data: PokerGameResponse.PokerBean, position: Int) {


        val picPath: String = "http://images.example" + data.icon
        loadImage(picPath, holder.getView<ImageView>(R.id.item_iv))
        holder.setText(R.id.item_tv, data.name)
        //设置点击事件
        holder.getView<View>(R.id.item_root).setOnClickListener {
            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= 1500) { //两次点击间隔大于1.5s，执s行点击事件
                // The game value is passed as a string.
                if (listener != null) listener!!.onPokerClick(data.game.toString())
            }
            // Stored for ignored taps too, so after the first tap, steady tapping less than 1.5 s
            // apart never fires.
            lastClickTime = curClickTime
        }
    }
}
