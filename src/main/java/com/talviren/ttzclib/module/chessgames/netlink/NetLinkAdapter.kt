/*
 * Renders each Link as a row with its name and a status built from a spinner, a latency text and a
 * colored indicator. convert checks the states in a fixed order, so an error beats everything and
 * a link that needs no ping never reaches the latency check. Only a positive ping shows the
 * millisecond text. A ping of zero or less on a link that needs pinging shows the spinner alone.
 */
package com.talviren.ttzclib.module.chessgames.netlink

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.http.Link

class NetLinkAdapter(ctx: Context,dataList: List<Link>) : BaseRecyclerAdapter<Link>(ctx,dataList) {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_change_net_link
    }

    @SuppressLint("SetTextI18n")
    override fun convert(viewHolder: BaseViewHolder, entity: Link, position: Int) {
        viewHolder.setText(R.id.tvLineName,entity.name)
        val tvNetState = viewHolder.getView(R.id.tvNetState) as TextView
        val ivNetState = viewHolder.getView(R.id.ivNetState) as ImageView
        val progressBar = viewHolder.getView(R.id.progressBar) as ProgressBar
            if (entity.isOnError){ //网络异常
                ViewClickUtils.gone(progressBar,true)
                ViewClickUtils.gone(tvNetState,true)
                ViewClickUtils.gone(ivNetState,true)
            }else if(!entity.isNeedPing){ //未网络检测直接返回绿色
                ViewClickUtils.gone(progressBar,true)
                ViewClickUtils.gone(tvNetState,true)
                ViewClickUtils.visible(ivNetState)
                ivNetState.setBackgroundResource(R.drawable.change_net_state_greed)
            }else if(entity.ping > 0){
                ViewClickUtils.gone(progressBar,true)
                ViewClickUtils.visible(tvNetState)
                ViewClickUtils.visible(ivNetState)
                tvNetState.text = "${entity.ping} 毫秒"
                // The ranges overlap at 100 and when takes the first match, so 100 is green, 150
                // and 200 are yellow, and 201 is red. The 0 lower bound is never reached because
                // this branch needs a ping above 0.
                when {
                    entity.ping in 0..100 -> {
                        ivNetState.setBackgroundResource(R.drawable.change_net_state_greed)
                    }
                    entity.ping in 100..200 -> {
                        ivNetState.setBackgroundResource(R.drawable.change_net_state_yellow)
                    }
                    else -> ivNetState.setBackgroundResource(R.drawable.change_net_state_red)
                }
            }else{
                ViewClickUtils.visible(progressBar)
                ViewClickUtils.gone(tvNetState,true)
                ViewClickUtils.gone(ivNetState,true)
            }
    }

}
