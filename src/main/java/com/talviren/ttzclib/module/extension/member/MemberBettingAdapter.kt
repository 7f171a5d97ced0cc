/*
 * Binds a betting record into a row with a masked username, the formatted bet amount, a
 * member-type label and an avatar. One amount comparison drives both the label text and the
 * label's enabled state.
 */
package com.talviren.ttzclib.module.extension.member

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.extension.MemberBetting
import com.talviren.ttzclib.image.GlideHelper

class MemberBettingAdapter(ctx: Context, dataList: List<MemberBetting>) : BaseRecyclerAdapter<MemberBetting>(ctx, dataList){

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_extension_member_betting
    }

    /**
     * For "alice12" (length 7), indices 3 to 5 become stars, giving "ali***2". A name of four
     * characters or fewer is shown unchanged because no index is both at least 3 and below the
     * last.
     */
    override fun convert(viewHolder: BaseViewHolder, entity: MemberBetting, position: Int) {
        // Mask every character from the fourth one up to, but not including, the last one
        viewHolder.setText(R.id.tvUserName,entity.username.mapIndexed { index, c ->
            if (3<= index&& entity.username.length-1 > index){
                "*"
            }else{
                c
            }
        }.joinToString(""))
        viewHolder.setText(R.id.tvMoney,MoneyFormatter.format(entity.betAmount.toDouble()))
        // Equal amounts get the else label, since the check is strictly greater.
        var isEnable = entity.zjAmount.toDouble() > entity.betAmount.toDouble()
        val tvMemberType = viewHolder.getView(R.id.tvMemberType) as TextView
        tvMemberType.isEnabled = isEnable
        tvMemberType.text = if (isEnable) "彩神" else "彩民"
        GlideHelper.loadWithResIds(mContext,entity.thumb, viewHolder.getView(R.id.ivThumb) as ImageView,R.drawable.uc_head_small,R.drawable.uc_head_small)
    }
}
