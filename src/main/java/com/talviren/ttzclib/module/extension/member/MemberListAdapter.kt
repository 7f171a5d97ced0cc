/*
 * Binds a member row with a masked username, the registration date, an online label, a star bar
 * and, for one list type, a masked referrer. The list type given at construction is read only to
 * decide whether the referrer line is made visible. Every row uses the same layout.
 */
package com.talviren.ttzclib.module.extension.member

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.utils.DateUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.extension.MemberResp
import com.talviren.ttzclib.image.GlideHelper

class MemberListAdapter(ctx: Context, data: List<MemberResp.Member>, private val listType: Int) : BaseRecyclerAdapter<MemberResp.Member>(ctx, data){

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_extension_member_list_left
    }

    @SuppressLint("SetTextI18n")
    override fun convert(viewHolder: BaseViewHolder, entity: MemberResp.Member, position: Int) {
        // Mask every character from the fourth one up to, but not including, the last one
        viewHolder.setText(R.id.tvUserName,entity.username.mapIndexed { index, c ->
            if (3<= index&& entity.username.length-1 > index){
                "*"
            }else{
                c
            }
        }.joinToString(""))
        viewHolder.setText(R.id.regTime,"注册: "+DateUtils.format(entity.regTime,"yyyy-MM-dd"))
        val tvIfOnline = viewHolder.getView(R.id.tvIfOnline) as TextView
        // Online when the last update is less than 300 seconds ago
        val isOnline: Boolean = DateUtils.nowSeconds() - DateUtils.toSeconds(entity.updateTime,"yyyy-MM-dd HH:mm:ss") < 300
        // Both times are compared in seconds. An update 299 seconds ago counts as online and 300
        // seconds ago as offline. An update time later than now gives a negative gap and also
        // counts as online.
        tvIfOnline.text = if (isOnline) "在线" else "离线"
        tvIfOnline.isEnabled = isOnline
        // The referrer account is masked by the same rule as the username, and it is built even
        // when it will not be shown.
        val referrer = entity.tjyxzh.mapIndexed { index, c ->
            if (3<= index&& (entity.tjyxzh.length-1) > index){
                "*"
            }else{
                c
            }
        }.joinToString("")
        if (listType==2){
            val tvReferrals = viewHolder.getView(R.id.tvReferrals) as TextView
            ViewClickUtils.visible(tvReferrals)
            tvReferrals.text = "推广人: $referrer"
        }
        val ratingBar = viewHolder.getView(R.id.ratingBar) as RatingBar
        // icoin sets how many stars the bar draws, not how many are filled.
        ratingBar.numStars = entity.icoin
        GlideHelper.loadWithResIds(mContext,entity.thumb, viewHolder.getView(R.id.ivThumb) as ImageView,R.drawable.uc_head_small,R.drawable.uc_head_small)
    }
}
