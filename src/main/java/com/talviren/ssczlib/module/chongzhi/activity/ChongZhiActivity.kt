/*
 * Recharge screen. After a login check it builds a list whose header holds the user id, the
 * balance, an amount field, a grid of preset amounts and a radio group of pay channels; its footer
 * holds the next button. loadData starts three independent requests. The channels response fills
 * the radio group, and picking a channel refills the shared options list that the rows show.
 * submitPayment checks the chosen option and the amount. requestPayment then creates a transfer
 * and either asks for a bank and repeats the request with that bank's code, or opens the manual or
 * the normal payment screen.
 */
package com.talviren.ssczlib.module.chongzhi.activity

import android.annotation.SuppressLint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.PayApi
import com.talviren.ssczlib.entity.ChongZhiAmount
import com.talviren.ssczlib.entity.ChongZhiChannels
import com.talviren.ssczlib.entity.ChongZhiYuE
import com.talviren.ssczlib.entity.PayTransfer
import com.talviren.ssczlib.module.chongzhi.adapter.RechargeAmountAdapter
import com.talviren.ssczlib.module.chongzhi.adapter.RechargeChannelAdapter
import com.talviren.ssczlib.module.chongzhi.bank.BankSelectDialog
import com.talviren.ssczlib.module.chongzhi.input.DecimalInputLimiter
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession

class ChongZhiActivity : CZBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.s_activity_chong_zhi
    }

    lateinit var channelAdapter: RechargeChannelAdapter
    lateinit var headerView: View
    lateinit var balanceText: TextView
    lateinit var amountInput: EditText
    var selectedChannel: ChongZhiChannels.ChannelsBean? = null
    /**
     * Backing list given to channelAdapter once. loadOptions clears and refills this same instance
     * rather than replacing it.
     */
    private val options: MutableList<ChongZhiChannels.ChannelsBean.OptionsBean> = arrayListOf()
    /**
     * Option that submitPayment sends. It is set by row clicks and reset to a channel's first
     * option whenever a channel loads. It stays null until then, and submitPayment rejects null.
     */
    var selectedOption: ChongZhiChannels.ChannelsBean.OptionsBean? = null
    /**
     * Holds the title of the checked channel button, which is passed on to NormalPayActivity. The
     * initial value lasts only until renderChannels runs.
     */
    var payType: String = "支付宝"
    override fun initViews() {
        // Without a logged-in user, the login screen is opened and this screen closes before any
        // view is built or any data is requested.
        if(!UserSession.isLoggedIn){
            LoginActivity.startForResult(this@ChongZhiActivity, 1000)
            finish()
            return
        }
        showTitle("充值")
        val recyclerView: RecyclerView = findViewById(R.id.rvChongZhi)
        //设置布局管理器
        recyclerView.layoutManager = LinearLayoutManager(this@ChongZhiActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        channelAdapter = RechargeChannelAdapter(options)
        channelAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
                // The row is highlighted, and the clicked OptionsBean becomes what submitPayment
                // will send.
                channelAdapter.setSelectedIndex(position)
                selectedOption = adapter.getItem(position) as ChongZhiChannels.ChannelsBean.OptionsBean
            }
        })
        // initHeader must run before loadData, because every response handler uses headerView,
        // balanceText or amountInput.
        initHeader()
        addFooterButton()
        recyclerView.adapter = channelAdapter
        loadData()
    }

    private fun addFooterButton() {
        val footView = this.layoutInflater.inflate(R.layout.s_cz_footer_btn, null)
        val btnNext = footView.findViewById<TextView>(R.id.btnNext)
        btnNext.setText("下一步")
        btnNext.setOnClickListener{
            submitPayment()
        }
        channelAdapter.addFooterView(footView)
    }

    private fun submitPayment() {
        if(selectedOption == null){
            ToastUtils.showShort("请选择充值渠道")
            return
        }
        if(TextUtils.isEmpty(amountInput.getText())){
            ToastUtils.showShort("选择或输入充值金额")
            return
        }
        val money = amountInput.getText().toString()
        val showNum = selectedOption!!.showNum
        val channel = selectedOption!!.channel
        // Bounds are inclusive. With moneyMin 10 and moneyMax 5000, both 10 and 5000 pass, while
        // 9.5 and 5001 are rejected.
        if(money.toFloat() > selectedOption!!.moneyMax || money.toFloat() < selectedOption!!.moneyMin){
            ToastUtils.showShort("该通道充值金额为${selectedOption!!.moneyMin}-${selectedOption!!.moneyMax}\n请重新选择");
            return
        }
        // An empty bank code marks the first request. The response decides whether a bank must
        // still be chosen.
        requestPayment(money, showNum, channel, "")
    }

    /**
     * First called with an empty bank, then again from the bank dialog with the chosen code. If
     * that second response again lists banks, another dialog opens.
     */
    fun requestPayment(money: String, showNum: Int, channel: Int, bank: String) {
        // Work runs on the IO scheduler and results arrive on the main thread. Results that come
        // after the activity is destroyed are dropped.
        RetrofitClient.createService(PayApi::class.java).createTransfer(money, showNum, channel, bank)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<PayTransfer>() {
                    override fun onData(value: PayTransfer) {
                        // A non-empty banks list means a bank is still required, so no payment
                        // screen opens yet.
                        if(value.banks != null && !value.banks.isEmpty()){
                            (BankSelectDialog.newInstance(value.banks, object:BankSelectDialog.ClickSureCallback{
                                override fun onBankSelected(selectBank: PayTransfer.BanksBean) {
                                    val bank = selectBank.code
                                    requestPayment(money, showNum, channel,bank)
                                }
                            })).show(supportFragmentManager, "")
                        }else{
                            // selectedOption is read when the response arrives, so picking another
                            // row while the request is pending changes which screen opens.
                            if(selectedOption!!.src == "rengong"){
                                RenGongActivity.start(this@ChongZhiActivity, value)
                            }else{
                                NormalPayActivity.start(this@ChongZhiActivity, value,payType)
                            }
                        }

                    }
                })
    }

    private fun initHeader() {
        // Inflated without a parent, then added as the adapter header at the end of this method.
        headerView = this.layoutInflater.inflate(R.layout.s_chongzhi_header, null)
        var tvBianHao = headerView.findViewById<TextView>(R.id.tvBianHao)
        tvBianHao.setText(UserSession.userId)
        balanceText = headerView.findViewById(R.id.tvYuE)
        // The balance shows 0 until loadBalance answers. The refresh icon repeats only the balance
        // request.
        balanceText.setText("0")
        headerView.findViewById<ImageView>(R.id.ivShuaXin).setOnClickListener {
            loadBalance()
        }
        amountInput = headerView.findViewById<EditText>(R.id.etJine)
        DecimalInputLimiter.limitDecimals(amountInput)
        // The cursor stays hidden until the field is tapped.
        amountInput.setCursorVisible(false)
        amountInput.setOnClickListener{
            amountInput.setCursorVisible(true)
        }
        channelAdapter.addHeaderView(headerView)
    }

    @SuppressLint("ResourceType")
    private fun renderChannels(list:MutableList<ChongZhiChannels.ChannelsBean>, group: RadioGroup) {
        // Removes the buttons from any earlier response so that the ids start again at 1000.
        group.removeAllViews()
        var index = 1000
        for (tm in list){
            val rb = layoutInflater.inflate(R.layout.s_rbtn_pay_way, null) as RadioButton
            group.addView(rb)
            // layoutParams exists only after addView, which is why the button is added before its
            // params are changed.
            val params = rb.layoutParams as RadioGroup.LayoutParams
            params.weight = 1f
            params.width = 0
            if(index != 1000){
                params.leftMargin = 2
            }
            rb.setText(tm.title)
            rb.setId(index++)
            // A click loads that channel's options and records the button's title as payType.
            rb.setOnClickListener{
                loadOptions(tm)
                payType = rb.text.toString()
            }
        }
        // Checking a button in code does not fire its click listener, so payType and the first
        // channel's options are set explicitly below.
        group.check(1000)
        val rb = group.findViewById<RadioButton>(1000)
        payType = rb.text.toString()
        loadOptions(list[0])
    }

    private fun loadOptions(channelsBean: ChongZhiChannels.ChannelsBean?) {
        // A channel with no options is ignored, so the previous rows and the previous selection
        // stay in place.
        if(channelsBean == null || channelsBean.options == null || channelsBean.options.isEmpty()){
            return
        }
        options.clear()
        this.options.addAll(channelsBean.options)
        // Row 0 is highlighted, and the line after next preselects the matching option, so a valid
        // choice always exists after a channel loads.
        channelAdapter.setSelectedIndex(0)
        selectedChannel = channelsBean
        selectedOption = channelsBean.options[0]
    }


    private fun loadData() {
        // The three requests are independent, and their responses may arrive in any order.
        loadBalance()
        loadAmounts()
        loadChannels()
    }
    private fun loadChannels() {
        RetrofitClient.createService(PayApi::class.java).getPayChannels()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object:HttpResultObserver<ChongZhiChannels>(){
                    override fun onData(value: ChongZhiChannels) {
                        // For an empty channel list nothing is rendered, so selectedOption stays
                        // null and submitPayment asks the user to choose a channel.
                        if(value.channels != null && !value.channels.isEmpty()){
                            val radioGroup = headerView.findViewById<RadioGroup>(R.id.radioGroup)
                            renderChannels(value.channels, radioGroup)
                        }
                    }
                })

    }

    private fun loadBalance() {
        RetrofitClient.createService(PayApi::class.java).getPayBalance()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<ChongZhiYuE>(this){
                    override fun onData(value: ChongZhiYuE) {
                        if(value.balanceResult != null){
                            val result = value.balanceResult
                            // The shown text and UserSession.balance are updated together from the
                            // same value.
                            balanceText.setText(result.balance.toString())
                            UserSession.balance = result.balance
                        }
                    }
                })
    }

    private fun loadAmounts() {
        RetrofitClient.createService(PayApi::class.java).getRechargeAmount()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object:HttpResultObserver<ChongZhiAmount>(){
                    override fun onData(value: ChongZhiAmount) {
                        if(value.options!= null && !value.options.isEmpty()){
                            val recyclerView = headerView.findViewById<RecyclerView>(R.id.rvJinE)
                            recyclerView.layoutManager = GridLayoutManager(this@ChongZhiActivity, 4)
                            val amountAdapter = RechargeAmountAdapter(value.options,100)
                            amountAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
                                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                                    // Items are Int amounts, and setSelectedAmount receives the
                                    // amount itself (e.g. 100), not the row position.
                                    val money = adapter.getItem(position) as Int
                                    amountAdapter.setSelectedAmount(money)
                                    // Picking a tile overwrites whatever amount was typed.
                                    amountInput.setText(money.toString())
                                }
                            })
                            recyclerView.adapter = amountAdapter
                            // A defaultX of 0 means no default: the field stays empty and no tile
                            // is highlighted. A defaultX of 200 fills the field with 200 and
                            // highlights the 200 tile.
                            if(value.defaultX != 0){
                                amountInput.setText(value.defaultX.toString())
                                amountAdapter.setSelectedAmount(value.defaultX)
                            }
                        }
                    }
                })

    }
}
