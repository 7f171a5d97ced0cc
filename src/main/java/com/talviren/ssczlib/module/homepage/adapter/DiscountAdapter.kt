/*
 * Binds each discount event to one s_item_discount row, filling the title, the event time after
 * the "活动时间 : " label and the description. It loads the event image through ImageLoadManager with
 * one RequestOptions shared by all rows, after turning a relative image path into a full URL.
 */
package com.talviren.ssczlib.module.homepage.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talviren.commonlib.utils.ImageLoadManager
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.DiscountBean

class DiscountAdapter(context: Context, dataList: List<DiscountBean.EventsBean>) :
        BaseRecyclerAdapter<DiscountBean.EventsBean>(context, dataList) {

    /**
     * Built once per adapter; empty or failed images stay transparent and show without a fade-in.
     */
    private val requestOptions = RequestOptions()
            .placeholder(android.R.color.transparent)
            .error(android.R.color.transparent)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .dontAnimate()

    override fun getLayoutId(position: Int): Int {
        return R.layout.s_item_discount
    }

    override fun convert(holder: BaseViewHolder, t: DiscountBean.EventsBean, position: Int) {
        holder.setText(R.id.tvTitle, t.title)
        ("活动时间 : ${t.at}")
                .let {
                    holder.setText(R.id.tvTime, it)
                }
        holder.setText(R.id.tvDesc, t.description)
        var imgUrl = t.img
        // "//x/a.png" gets an http: scheme, "/a.png" is put after the fixed image host, and any
        // other value is used unchanged.
        imgUrl = if (imgUrl.startsWith("//")) "http:$imgUrl" else if (imgUrl.startsWith("/")) "http://img.example" + imgUrl else imgUrl
        ImageLoadManager.with(mContext).load(imgUrl).apply(requestOptions).into(holder.getView(R.id.ivAdImg) as ImageView)
    }

}
