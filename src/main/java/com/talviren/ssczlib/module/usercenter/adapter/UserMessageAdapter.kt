/*
 * Binds each user message to a row showing its title, content and rt as given.
 */
package com.talviren.ssczlib.module.usercenter.adapter

import android.content.Context
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.UserCenterMegResp

class UserMessageAdapter(
    context: Context,
    dataList: List<UserCenterMegResp.MsgListBean>
) : BaseRecyclerAdapter<UserCenterMegResp.MsgListBean>(context, dataList) {

    override fun getLayoutId(viewType: Int): Int = R.layout.s_item_user_message

    override fun convert(holder: BaseViewHolder, msg: UserCenterMegResp.MsgListBean, position: Int) {
        holder.setText(R.id.tvTitle, msg.title)
        holder.setText(R.id.tvContent, msg.content)
        // rt is shown whole here, while the record adapters keep only the part after its last
        // space.
        holder.setText(R.id.tvTime, msg.rt)
    }

}
