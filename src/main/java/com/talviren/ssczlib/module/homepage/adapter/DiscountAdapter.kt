package com.talviren.ssczlib.module.homepage.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.f.e_2
import com.bumptech.glide.load.b.i
import com.talviren.commonlib.utils.GlideApp
import com.talviren.commonlib.weight.adapter.CommonAdapter
import com.talviren.commonlib.weight.adapter.CommonViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.DiscountBean

class DiscountAdapter(context: Context, dataList: List<DiscountBean.EventsBean>) :
        CommonAdapter<DiscountBean.EventsBean>(context, dataList) {

    /**
     * Built once and shared by every row instead of on each bind.
     */
    private val requestOptions = e_2()
            .a(android.R.color.transparent)
            .b(android.R.color.transparent)
            .b(i.e)
            .i()

    override fun getLayoutId(position: Int): Int {
        return R.layout.s_item_discount
    }

    override fun convert(holder: CommonViewHolder, t: DiscountBean.EventsBean, position: Int) {
        holder.setText(R.id.tvTitle, t.title)
        ("活动时间 : ${t.at}")
                .let {
                    holder.setText(R.id.tvTime, it)
                }
        holder.setText(R.id.tvDesc, t.description)
        var imgUrl = t.img
        // A protocol-relative path gets an http scheme and a root-relative path gets a fixed host
        // prefix. Anything else is loaded as given.
        imgUrl = if (imgUrl.startsWith("//")) "http:$imgUrl" else if (imgUrl.startsWith("/")) "http://img.example" + imgUrl else imgUrl
        GlideApp.with(mContext).b(imgUrl).b(requestOptions).a(holder.getView(R.id.ivAdImg) as ImageView)
    }

}
