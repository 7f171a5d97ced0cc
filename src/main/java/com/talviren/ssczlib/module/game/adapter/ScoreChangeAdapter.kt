/*
 * A RecyclerView adapter with one row per game service. Each row shows the service's logo, name
 * and cached balance, an amount field, a horizontal strip of preset amount chips, and transfer-in
 * and transfer-out buttons. Construction fills a placeholder balance and a chip index for every
 * row, then requests each balance. Each reply is stored in `balances` and sent back through a
 * payload rebind, which updates only the balance text. The buttons do no transfer themselves: they
 * pass the service, "in" or "out", the typed amount and the row to `submitListener`. The nested
 * `OptionAdapter` writes the chosen chip back into `selectedPositions` so the choice survives full
 * rebinds.
 */
package com.talviren.ssczlib.module.game.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.MoneyFormatter
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.adapter.BaseRecyclerAdapter
import com.talviren.commonlib.weight.adapter.BaseViewHolder
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.HomeApi
import com.talviren.ssczlib.entity.BalanceResponse
import com.talviren.ssczlib.entity.HomePokerResponse
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.image.ImageLoader

/**
 * 游戏余额转入转出列表
 */
class ScoreChangeAdapter(context: Context, list: List<HomePokerResponse.ServicesBean>) : BaseRecyclerAdapter<HomePokerResponse.ServicesBean>(context, list) {
    /**
     * Indexed like `mDatas`, this holds the balance text for each row, formatted by
     * `MoneyFormatter`; it is "--" until that row's request returns data.
     */
    private val balances = ArrayList<String>()
    /**
     * Indexed like `mDatas`, this holds the highlighted chip index for each row. It starts at the
     * index of `defaultX` in `options`, or -1 when `defaultX` is not among them, and then no chip
     * matches.
     */
    private val selectedPositions = ArrayList<Int>();

    init {
        // Both lists get one entry per row before any request is sent, so `onData` and `convert`
        // can index them by row position. The initial load passes `needToast = false`, so no toast
        // appears.
        mDatas.forEachIndexed { index, it ->
            balances.add("--")
            selectedPositions.add(it.options.indexOf(it.defaultX))
            refreshBalance(it.service, index, false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.s_item_score_change
    }

    override fun convert(holder: BaseViewHolder, bean: HomePokerResponse.ServicesBean, position: Int) {
        // The logo path is appended to a fixed base string. Both the placeholder and the error
        // image are the same default icon.
        val url = "http://static.example" + bean.logo
        val icon = holder.getView<ImageView>(R.id.item_iv)
        loadIcon(url, icon)

        holder.setText(R.id.item_name, bean.name)
        // This reads the cached string, not the network. refreshBalance overwrites the entry and
        // rebinds only the balance text (see onBindViewHolder).
        holder.setText(R.id.item_balance, balances[position])
        val et = holder.getView<EditText>(R.id.item_et)
        // A full bind resets the field to defaultX; a balance refresh leaves it as typed.
        et.setText(bean.defaultX)

        val recyclerView = holder.getView<RecyclerView>(R.id.choiceRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false)
        // The option adapter keeps its own selected index. It is recreated on each bind, so
        // selectedPositions is what keeps the choice across rebinds.
        recyclerView.adapter = OptionAdapter(selectedPositions[position], bean, et, position, mContext, bean.options)

        // These flags only grey out the buttons. The click listeners below check the same status
        // again and show the "closed" toast instead of submitting.
        holder.getView<Button>(R.id.item_btn_up).isEnabled = (bean.inStatus == "1")
        holder.getView<Button>(R.id.item_btn_down).isEnabled = (bean.outStatus == "1")
        holder.setOnClickListener(R.id.item_btn_up, View.OnClickListener {
            if (bean.inStatus != "1") {
                ToastUtils.showShort(mContext.getString(R.string.s_game_closed))
                return@OnClickListener
            }

            // Only emptiness is checked here. The raw text is passed on unparsed, so validating
            // the number is left to the listener.
            if (TextUtils.isEmpty(et.text.toString())) {
                ToastUtils.showShort(mContext.getString(R.string.s_game_input_coin))
            } else {
                // With no listener set, the safe call does nothing, but the keyboard is still
                // hidden.
                submitListener?.onSubmit(bean.service, "in", et.text.toString(), position)
                DisplayUtils.hideKeyboard(mContext, et)
            }
        })

        holder.setOnClickListener(R.id.item_btn_down, View.OnClickListener {
            if (bean.outStatus != "1") {
                ToastUtils.showShort(mContext.getString(R.string.s_game_closed))
                return@OnClickListener
            }

            if (TextUtils.isEmpty(et.text.toString())) {
                ToastUtils.showShort(mContext.getString(R.string.s_game_input_coin))
            } else {
                submitListener?.onSubmit(bean.service, "out", et.text.toString(), position)
                DisplayUtils.hideKeyboard(mContext, et)
            }
        })

        // A manual refresh uses the default `needToast = true`, so success shows a toast. Failures
        // are left to `HttpResultObserver`.
        holder.setOnClickListener(R.id.item_refresh, View.OnClickListener {
            refreshBalance(bean.service, position)
        })
    }

    /**
     * `refreshBalance` always sends a non-empty payload, so this branch rewrites only
     * `item_balance` and keeps the typed amount, the chips and the listeners. An empty payload
     * goes to the base class for a full bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads)
        else holder.setText(R.id.item_balance, balances[position])
    }

    /**
     * Moving the cursor to the end lets the user keep typing after a chip replaces the text.
     */
    private fun setTextAndSelect(text: EditText, s: String) {
        text.setText(s)
        text.setSelection(s.length)
    }

    private fun loadIcon(url: String, icon: ImageView) {
        ImageLoader.load(mContext, url, icon, R.drawable.ic_home_icon_default, R.drawable.ic_home_icon_default)
    }

    /**
     * The request is composed with the `IoMainScheduler` transformer before subscribing. Only
     * `onData` is overridden, so nothing in this adapter changes when a request fails.
     */
    fun refreshBalance(service: String, position: Int, needToast: Boolean = true) {
        RetrofitClient.createService(HomeApi::class.java).getPokerBalance(service)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .subscribe(object : HttpResultObserver<BalanceResponse.BalanceResultBean>() {
                    override fun onData(value: BalanceResponse.BalanceResultBean) {
                        // Example: a reply for row 2 sets `balances[2]` and calls
                        // `notifyItemChanged(2, text)`. That reaches the payload branch of
                        // `onBindViewHolder`.
                        balances[position] = MoneyFormatter.format(value.balance)
                        notifyItemChanged(position, balances[position])
                        if (needToast) ToastUtils.showShort("余额刷新成功")
                    }
                })
    }

    /**
     * `selection` starts from `selectedPositions[position]`. `editText` is the amount field of the
     * outer row, so tapping a chip writes directly into it.
     */
    inner class OptionAdapter(private var selection: Int,
                              private val bean: HomePokerResponse.ServicesBean,
                              private val editText: EditText,
                              private val position: Int,
                              context: Context,
                              options: List<String>
    ) : BaseRecyclerAdapter<String>(context, options) {

        override fun getLayoutId(): Int {
            return R.layout.s_item_score_change_options
        }

        /**
         * Exactly one chip, the one at `selection`, gets the checked background and white text;
         * every other chip gets the plain style.
         */
        override fun convert(holder: BaseViewHolder, option: String, optionPosition: Int) {
            holder.setText(R.id.item_tv_option, option)
            val tvOption = holder.getView<TextView>(R.id.item_tv_option)
            if (optionPosition != selection) {
                tvOption.setBackgroundResource(R.drawable.s_bg_sc_option)
                tvOption.setTextColor(DisplayUtils.getColor(mContext, R.color.s_sc_option_bg))
            } else {
                tvOption.setBackgroundResource(R.drawable.s_bg_sc_option_check)
                tvOption.setTextColor(DisplayUtils.getColor(mContext, R.color.white))
            }

            // Example with options ["100","500","1000"] and selection 1. If the field shows "500",
            // tapping chip 1 does nothing. If the user typed "520", tapping chip 1 puts "500"
            // back. Tapping chip 2 moves the highlight and sets the field to "1000".
            ViewClickUtils.click(tvOption) {
                var needUpdate = true  //是否需要更新选中项
                if (selection == optionPosition) {
                    if (bean.options[selection] == editText.text.toString()) {
                        needUpdate = false
                    }
                }
                if (needUpdate) {
                    val lastPosition = selection
                    selection = optionPosition

                    // Both the old and the new chip are rebound so that only one shows the checked
                    // style.
                    notifyItemChanged(lastPosition)
                    notifyItemChanged(selection)

                    setTextAndSelect(editText, bean.options[selection])
                    // position is the outer row index and optionPosition is the chip index.
                    selectedPositions[position] = selection
                }
            }
        }
    }

    /**
     * This is assigned from outside. It receives every amount that passes the empty check.
     */
    var submitListener: OnSubmitListener? = null

    interface OnSubmitListener {
        fun onSubmit(service: String, inOut: String, money: String, position: Int)
    }
}
