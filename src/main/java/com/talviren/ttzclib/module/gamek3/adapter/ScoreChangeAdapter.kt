/*
 * Binds one transfer row per LotteryGameBalance: icon, title, formatted balance, an amount field,
 * five preset amount buttons and up/down buttons. The preset buttons only fill the field; the up
 * and down buttons refuse an empty field with a toast, otherwise pass the game id and the raw
 * field text to listener, then hide the keyboard. All handlers close over the row's EditText and
 * the entity from the latest bind.
 */
package com.talviren.ttzclib.module.gamek3.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.LotteryGameBalance
import com.talviren.ttzclib.image.GlideHelper

/**
 * 额度转换适配器：展示游戏额度，支持上分/下分（金额输入+快捷按钮）
 */
class ScoreChangeAdapter(context: Context, list: List<LotteryGameBalance>) : BaseRecyclerAdapter<LotteryGameBalance>(context, list) {

    // 上分/下分回调
    interface BetListener {
        /**
         * 上分
         * @param gameId 游戏ID
         * @param amount 转账金额
         */
        fun onAmountUp(gameId: String, amount: String)

        /**
         * 下分
         * @param gameId 游戏ID
         * @param amount 转账金额
         */
        fun onAmountDown(gameId: String, amount: String)
    }

    override fun getLayoutId(): Int{
        return R.layout.item_score_change
    }

    override fun convert(viewHolder: BaseViewHolder, entity: LotteryGameBalance, position: Int){
        // 1. 加载游戏图标
        setImage(entity.pic, viewHolder.getView(R.id.item_iv) as ImageView)

        // 2. 设置游戏名称和当前余额（格式化金额）
        viewHolder.setText(R.id.item_name, entity.title)
        viewHolder.setText(R.id.item_balance, MoneyFormatter.format(entity.coin))

        // 3. 金额输入框（清空初始值）
        val amountEt = viewHolder.getView(R.id.item_et) as EditText
        // Cleared on each bind so a recycled row does not carry an amount typed for another game;
        // a rebind of a visible row also discards what was typed.
        amountEt.setText("")

        // 4. 快捷金额按钮：设置金额到输入框并移动光标到末尾
        viewHolder.setOnClickListener(R.id.item_ic_1, View.OnClickListener { setAmountText(amountEt, "20") })
        viewHolder.setOnClickListener(R.id.item_ic_2, View.OnClickListener { setAmountText(amountEt, "50") })
        viewHolder.setOnClickListener(R.id.item_ic_3, View.OnClickListener { setAmountText(amountEt, "100") })
        viewHolder.setOnClickListener(R.id.item_ic_4, View.OnClickListener { setAmountText(amountEt, "200") })
        viewHolder.setOnClickListener(R.id.item_ic_5, View.OnClickListener { setAmountText(amountEt, "500") })

        // 5. 上分按钮：校验输入后触发回调
        viewHolder.setOnClickListener(R.id.item_btn_up, View.OnClickListener {
            // 输入校验：金额为空则提示
            if (TextUtils.isEmpty(amountEt.text.toString())) {
                // Only emptiness is checked here; text such as 0 passes through to the callback
                // unchanged.
                ToastUtils.showShort(mContext.getString(R.string.game_input_coin))
                return@OnClickListener
            }
            // 触发上分回调（传递游戏ID + 转账金额）
            if (listener != null) {
                // The amount goes out as the field's raw string; this adapter does no parsing or
                // range check on it.
                listener!!.onAmountUp(entity.id, amountEt.text.toString())
            }
            // 隐藏键盘
            DisplayUtils.hideKeyboard(mContext, amountEt)
        })

        // 6. 下分按钮：逻辑同上分，仅回调方法不同
        viewHolder.setOnClickListener(R.id.item_btn_down, View.OnClickListener {
            if (TextUtils.isEmpty(amountEt.text.toString())) {
                ToastUtils.showShort(mContext.getString(R.string.game_input_coin))
                return@OnClickListener
            }
            if (listener != null) {
                listener!!.onAmountDown(entity.id, amountEt.text.toString())
            }
            // Reached only with a non-empty amount, and still runs when no listener is set.
            DisplayUtils.hideKeyboard(mContext, amountEt)
        })
    }

    /**
     * 设置输入框金额并移动光标到末尾
     */
    private fun setAmountText(amountEt: EditText, amount: String) {
        amountEt.setText(amount)
        // Places the cursor after the last character, e.g. position 3 for 100.
        amountEt.setSelection(amount.length)
    }

    /**
     * While null, up and down taps with an amount only hide the keyboard.
     */
    var listener: BetListener? = null

    /**
     * 用GlideHelper加载游戏图标
     * @param imageUrl 图标URL
     * @param imageView 图标控件
     */
    private fun setImage(imageUrl: String, imageView: ImageView) {
        GlideHelper.loadWithResIds(
            mContext, imageUrl, imageView,
            R.drawable.ic_home_icon_default,  // 默认图：加载中
            R.drawable.ic_home_icon_default   // 错误图：加载失败
        )
    }
}
