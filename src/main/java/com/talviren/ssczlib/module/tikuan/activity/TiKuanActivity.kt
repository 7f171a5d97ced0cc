/*
 * Shows the withdrawal screen: a card list with an amount field and an "add card" link in the
 * header and a "next" button in the footer. Each onResume fetches the bank names as raw JSON into
 * the shared companion list, then fetches the user's cards into the list the adapter displays.
 * Tapping a card records its position, and "next" checks the PIN state, the card list and the
 * amount before opening the PIN dialog with the amount and the card id. Without a PIN, the user is
 * sent to SheZhiMiMaActivity with request code 200, and a matching result shows a success tip.
 */
package com.talviren.ssczlib.module.tikuan.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.reactivex.Observer
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.LotteryUserApi
import com.talviren.ssczlib.entity.BankNameAndCode
import com.talviren.ssczlib.entity.UserCardList
import com.talviren.ssczlib.module.chongzhi.activity.CZBaseActivity
import com.talviren.ssczlib.module.tikuan.adapter.BankCardAdapter
import com.talviren.ssczlib.module.tikuan.dialog.AddBankCardDialog
import com.talviren.ssczlib.module.tikuan.dialog.PwdInputDialog
import com.talviren.ssczlib.module.tikuan.dialog.TipDialog
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * 申请提款的页面
 */
class TiKuanActivity : CZBaseActivity() {
    lateinit var amountInput: EditText
    var adapter: BankCardAdapter? = null
    /**
     * This same list instance is passed to the adapter, so clearing and refilling it and then
     * calling notifyDataSetChanged updates the screen.
     */
    val data = ArrayList<UserCardList.CardListBean>()
    /**
     * Defaults to 0, so the first card is used if the user never taps one.
     */
    var selectedIndex: Int = 0

    override fun initViews() {
        showTitle("提款")
        // Opens PIN setup as soon as the screen is built if the session has no PIN yet. The result
        // comes back in onActivityResult.
        if (!UserSession.isPinCodeSet) {
            //未设置密码
            SheZhiMiMaActivity.launch(this, 200)
        }

        val rvBankCardList = findViewById<RecyclerView>(R.id.rvBankCardList)
        rvBankCardList!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = BankCardAdapter(data, this)


        //recyclerView的头部
        val headerView = layoutInflater.inflate(R.layout.s_header_tikuan, null)
        amountInput = headerView.findViewById(R.id.et_draw_money)
        headerView.findViewById<TextView>(R.id.tv_add_drawmoney_way).setOnClickListener {
            //添加提款方式
            if (bankList.isEmpty()) {
                ToastUtils.showShort("数据加载中，请稍后...")
                return@setOnClickListener
            }
            // The dialog gets the first card's account number, or an empty string when the user
            // has no cards.
            val card = if (data.isNotEmpty()) data[0].bank_account else ""
            AddBankCardDialog.FACTORY.create(card, object : AddBankCardDialog.SuccessCallback {
                override fun onSuccess() {
                    // After a card is added, the list is fetched again so the new card appears.
                    loadCards()
                }
            }).show(supportFragmentManager, "")

        }
        adapter!!.addHeaderView(headerView)

        //recyclerView的底部
        val footerBtn = layoutInflater.inflate(R.layout.s_cz_footer_btn, null)
        val btnNext = footerBtn.findViewById<TextView>(R.id.btnNext)
        btnNext.text = "下一步"
        btnNext.setOnClickListener {
            confirmWithdraw()
        }
        adapter!!.addFooterView(footerBtn)

        adapter!!.setOnItemClickListener(object : com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                adapter!!.setSelectedPosition(position)
                selectedIndex = position
            }

        })

        //绑定adapter
        rvBankCardList!!.adapter = adapter

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after PIN setup or card adding. A
        // successful bank fetch also reloads the cards.
        loadBankList()
    }

    /**
     * 选择了一种提款方式后，确认
     */
    private fun confirmWithdraw() {
        // The PIN state is checked again here because the user may have left PIN setup without
        // finishing it.
        if (!UserSession.isPinCodeSet) {
            //未设置密码
            SheZhiMiMaActivity.launch(this, 200)
        } else {
            if (data.isEmpty()) {
                ToastUtils.showShort("请添加或选择提款方式")
                return
            }

            // If selectedIndex is not a valid index into data, the click does nothing and shows no
            // message.
            if (data.size > selectedIndex) {
                val selectedBankCard = data[selectedIndex]
                val withdrawMoneyStr = amountInput.text.toString()
                if (TextUtils.isEmpty(withdrawMoneyStr)) {
                    ToastUtils.showShort("请输入提款金额")
                    return
                }

                val cardId = selectedBankCard.cardid.toString() + ""
                val dialog = PwdInputDialog.FACTORY.create(withdrawMoneyStr, cardId)
                dialog.show(supportFragmentManager, "")
            }
        }
    }

    private fun loadCards() {
        RetrofitClient.createService(LotteryUserApi::class.java)
            .getCardList()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
            .subscribe(object : HttpResultObserver<UserCardList>() {
                override fun onData(data: UserCardList) {
                    updateCards(data)
                }
            })
    }

    private fun updateCards(value: UserCardList) {
        // A null or empty card list leaves the current list and adapter unchanged.
        if (value.cardList != null && value.cardList!!.isNotEmpty()) {
            data.clear()
            data.addAll(value.cardList)
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun loadBankList() {
        RetrofitClient
            .createService(LotteryUserApi::class.java)
            .getBankItems()
            .compose(RxSchedulers.IoMainScheduler.transformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
            .subscribe(object : Observer<ResponseBody> {

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

                override fun onNext(respBody: ResponseBody) {
                    // Reads the whole body as one string. The response body can be read only once.
                    val body = respBody.string()

                    val json = JSONObject(body)
                    var msg = ""
                    // If "message" is missing, JSONObject.get throws and msg stays empty.
                    try {
                        msg = json["message"].toString() + ""
                    } catch (e: Exception) {
                    }

                    // The code is compared without converting it, so the branches match only when
                    // org.json parsed it as an Int, as it does for a small integer literal.
                    val code = json["code"]
                    if (code == 0) {
                        val dataString = json["data"].toString() + ""
                        val dataJson = JSONObject(dataString)
                        // Only the first element of bankItems is used. Each key is a bank code and
                        // each value is its name, so {"K":"N"} adds BankNameAndCode("N", "K").
                        val bankItems = dataJson.getJSONArray("bankItems")
                        // With no items, the method returns early: bankList keeps its previous
                        // contents and loadCards is not called.
                        if (bankItems.length() <= 0) return
                        //bainkItems数组中，数组中的第一个元素的对应的JSONObject
                        val bankjson = bankItems[0].toString() + ""
                        bankNames = JSONObject(bankjson)

                        // The list is cleared before refilling so that repeated onResume calls do
                        // not add duplicate entries.
                        bankList.clear()
                        bankNames?.let {
                            for (key in it.keys()) {
                                bankList.add(BankNameAndCode(it.getString(key), key))
                            }

                            //加载当前卡
                            loadCards()
                        }

                    } else if (code == 10 || code == 501) { // 登录失效的code
                        ToastUtils.showShort(msg)
                        LoginActivity.startActivity(this@TiKuanActivity)
                    } else if (code == 401) {
                        ToastUtils.showShort("Token异常")
                    } else {
                        ToastUtils.showShort(msg)
                    }
                }

                override fun onError(e: Throwable) {
                    // Any error reported by the stream gets the same generic network-failure
                    // toast.
                    ToastUtils.showShort("网络请求失败")
                }

                override fun onComplete() {}
            })
    }

    override fun getLayoutId() = R.layout.s_activity_ti_kuan

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A success tip appears only when both codes are 200: the request code from launch and the
        // result code that SheZhiMiMaActivity sets.
        if (requestCode == resultCode && resultCode == 200) {
            TipDialog.FACTORY.create("恭喜您，设置提款密码成功！").show(supportFragmentManager, "")
        }
    }

    companion object {
        /**
         * Both companion fields are static, so they are shared by every instance of this screen
         * and keep their values after the activity is finished.
         */
        var bankNames: JSONObject? = null
        val bankList = mutableListOf<BankNameAndCode>() //可选银行的名称与代码
    }

}
