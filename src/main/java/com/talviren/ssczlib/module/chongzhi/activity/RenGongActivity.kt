/*
 * Runs a manual bank-transfer recharge screen. It first submits the recharge form carried in the
 * launching intent, then uses the returned order number to fetch the manual-pay configuration, and
 * finally shows the payee details and builds input rows from the server's form list. Each step
 * starts only from the previous request's onData: initViews calls createOrder, which calls
 * loadPayManual, which calls bindPayManual. The order fields and the four EditText references are
 * written by bindPayManual and read by submitRecharge. submitRecharge checks the inputs that
 * exist, then posts fillPayOrder and closes the screen on success.
 */
package com.talviren.ssczlib.module.chongzhi.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.api.PayApi
import com.talviren.ssczlib.entity.ChongZhiOrderSn
import com.talviren.ssczlib.entity.PayManual
import com.talviren.ssczlib.entity.PayTransfer
import com.talviren.ssczlib.network.HttpResultObserver
import com.talviren.ssczlib.network.RetrofitClient
import com.talviren.ssczlib.session.UserSession
import com.talviren.ssczlib.session.image.ImageLoader

class RenGongActivity : CZBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.s_activity_ren_gong
    }

    /**
     * Each is set in bindPayManual only when formConfig has an entry of the matching name; it
     * stays null otherwise, and submitRecharge skips the check for a null one.
     */
    private var nicknameView: EditText? = null
    private var realnameView: EditText? = null
    private var moneyView: EditText? = null
    private var timeView: EditText? = null

    private var clipboardManager: ClipboardManager? = null
    /**
     * These start empty, so fillPayOrder sends "" for any value the form config or the user never
     * supplied.
     */
    private var orderSn = ""
    private var channel = ""
    private var showNum = ""
    private var moneyValue = ""
    private var realname = ""
    private var time = ""
    private var nickname = ""

    override fun initViews() {
        val btnNext = findViewById<TextView>(R.id.btnNext)
        // Hidden until bindPayManual runs, so no submit can happen before orderSn, channel and
        // showNum are known.
        btnNext.visibility = View.GONE


        // The cast throws if the extra is missing or is not a PayTransfer; start() is what puts it
        // there.
        val payTransfer = intent.getSerializableExtra("payTransfer") as PayTransfer
        createOrder(payTransfer)
    }

    private fun createOrder(payTransfer: PayTransfer) {
        val service = RetrofitClient.createService(PayApi::class.java)

        val url = payTransfer.url

        val form = payTransfer.form

        val formUrl = form.url
        val money = form.money
        val channel = form.channel
        val showNum = form.showNum
        val time = form.time
        val bank = form.bank
        val userId = form.userId
        val sign = form.sign
        val type = form.type
        val phone = UserSession.phone
        // Results arrive on the main thread and the subscription ends at DESTROY; this observer
        // overrides only onData, so the next request starts only when the order number comes back.
        service.submitRecharge(url, formUrl, money, channel, showNum, time, bank, userId, sign, type, phone, 1)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<ChongZhiOrderSn>() {
                    override fun onData(orderSn: ChongZhiOrderSn) {
                        loadPayManual(orderSn.orderSn)
                    }
                })
    }

    /**
     * Each successful call runs bindPayManual again, which appends rows to llCunKuanXinXi without
     * removing earlier ones.
     */
    fun loadPayManual(orderSn: String) {
        val service = RetrofitClient.createService(PayApi::class.java)
        service.getManualPay(orderSn)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<PayManual>() {
                    override fun onData(payManual: PayManual) {
                        bindPayManual(payManual)
                    }
                })
    }

    private fun bindPayManual(payManual: PayManual) {
        showTitle(payManual.payConfig.name)

        val btnNext = findViewById<TextView>(R.id.btnNext)
        btnNext.visibility = View.VISIBLE
        btnNext.text = "提交充值"
        // The listener captures this payManual so that submitRecharge can send its payConfig.type.
        btnNext.setOnClickListener { submitRecharge(payManual) }

        // The copy buttons copy the raw value, without the "银行：" style prefixes used for display.
        findViewById<TextView>(R.id.tvFZBankName).setOnClickListener { copyToClipboard(payManual.payConfig.bankName) }
        findViewById<TextView>(R.id.tvFZBankBranch).setOnClickListener { copyToClipboard(payManual.payConfig.bankBranch) }
        findViewById<TextView>(R.id.tvFZBankAccount).setOnClickListener { copyToClipboard(payManual.payConfig.bankAccount) }
        findViewById<TextView>(R.id.tvFZBankCard).setOnClickListener { copyToClipboard(payManual.payConfig.bankCard) }

        bindField(findViewById(R.id.tvName), findViewById<LinearLayout>(R.id.llName),
                payManual.payConfig.name, "")
        bindField(findViewById(R.id.tvBankName), findViewById<LinearLayout>(R.id.llBankName),
                payManual.payConfig.bankName, "银行：")
        bindField(findViewById(R.id.tvBankBranch), findViewById<LinearLayout>(R.id.llBankBranch),
                payManual.payConfig.bankBranch, "支行：")
        bindField(findViewById(R.id.tvBankAccount), findViewById<LinearLayout>(R.id.llBankAccount),
                payManual.payConfig.bankAccount, "收款人：")
        bindField(findViewById(R.id.tvBankCard), findViewById<LinearLayout>(R.id.llBankCard),
                payManual.payConfig.bankCard, "账号：")
        // A null container means an empty remark hides nothing and only a non-empty remark sets
        // the text.
        bindField(findViewById(R.id.tvRemark), null,
                payManual.payConfig.remark, "")

        // The QR image is loaded only when the URL is non-empty, and tapping it opens the enlarged
        // view.
        if (!TextUtils.isEmpty(payManual.payConfig.qrCode)) {
            ImageLoader.load(this, payManual.payConfig.qrCode, findViewById(R.id.ivQrCode))
            findViewById<ImageView>(R.id.ivQrCode).setOnClickListener {
                ShowBigImgActivity.start(this@RenGongActivity, payManual.payConfig.qrCode)
            }
        }

        //充值信息
        val formConfig = payManual.formConfig
        if (formConfig != null && !formConfig.isEmpty()) {
            for (bean in formConfig) {
                // Values are stored whatever the entry's type, so hidden entries are still sent by
                // submitRecharge.
                when (bean.name) {
                    "orderSn" -> orderSn = bean.value
                    "channel" -> channel = bean.value
                    "showNum" -> showNum = bean.value
                }
                // The order number gets a read-only row showing title and value joined. The
                // continue skips the generic row, so it never gets an EditText.
                if (bean.name == "orderSn") {
                    val orderView = layoutInflater.inflate(R.layout.s_cz_rengong_order, null)
                    findViewById<LinearLayout>(R.id.llCunKuanXinXi).addView(orderView)
                    val tvOrderSn = orderView.findViewById<TextView>(R.id.tvOrderSn)
                    tvOrderSn.text = bean.title + bean.value
                    if (bean.type == "hidden") {
                        orderView.visibility = View.GONE
                    }
                    continue
                }

                val cunkuan = layoutInflater.inflate(R.layout.s_cz_rengong_item, null)
                findViewById<LinearLayout>(R.id.llCunKuanXinXi).addView(cunkuan)
                // Only these four names keep an EditText reference; any other name is displayed,
                // but its value is never read back.
                when (bean.name) {
                    "money" -> {
                        moneyView = cunkuan.findViewById<EditText>(R.id.tvValue)
                        // TYPE_CLASS_NUMBER on its own accepts digits only, so no decimal point
                        // can be typed.
                        moneyView!!.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                    "realname" -> realnameView = cunkuan.findViewById<EditText>(R.id.tvValue)
                    "time" -> timeView = cunkuan.findViewById<EditText>(R.id.tvValue)
                    "nickname" -> nicknameView = cunkuan.findViewById<EditText>(R.id.tvValue)
                }

                val tvName = cunkuan.findViewById<TextView>(R.id.tvItemName)
                tvName.text = bean.title
                val tvValue = cunkuan.findViewById<TextView>(R.id.tvValue)
                // The server value pre-fills the field, and the user can edit it where the row is
                // shown.
                tvValue.text = bean.value

                if (bean.type == "hidden") {
                    cunkuan.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Inputs are checked in the order money, realname, time, nickname. The first empty one shows a
     * toast and returns before any request, and each value read is stored in its field for
     * fillPayOrder.
     */
    private fun submitRecharge(manual: PayManual) {
        if (moneyView != null) {
            moneyValue = moneyView!!.text.toString()
            if (TextUtils.isEmpty(moneyValue)) {
                ToastUtils.showShort("请输入充值金额")
                return
            }
        }
        if (realnameView != null) {
            realname = realnameView!!.text.toString()
            if (TextUtils.isEmpty(realname)) {
                ToastUtils.showShort("请输入真实姓名")
                return
            }
        }
        if (timeView != null) {
            time = timeView!!.text.toString()
            if (TextUtils.isEmpty(time)) {
                ToastUtils.showShort("请输入充值时间")
                return
            }
        }
        if (nicknameView != null) {
            // The nickname is required only while its EditText reports VISIBLE.
            if (nicknameView!!.visibility == View.VISIBLE) {
                nickname = nicknameView!!.text.toString()
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showShort("请输入支付宝昵称")
                    return
                }
            }

        }

        val service = RetrofitClient.createService(PayApi::class.java)
        // orderSn, channel and showNum come from formConfig, and realname, time and nickname come
        // from the inputs; any left unset are sent as "".
        service.fillPayOrder(
                orderSn, moneyValue, channel, showNum, realname, time, manual.payConfig.type, nickname
        ).compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpResultObserver<Any>(this, false) {
                    override fun onData(o: Any) {
                        ToastUtils.showShort("订单提交成功")
                        // Finishing on success keeps the order from being submitted twice from
                        // this screen.
                        finish()
                    }
                })
    }

    /**
     * This hides the container when the content is null, empty or the literal text "null".
     * Otherwise it shows the container and sets prefix plus content, so a bankName of "ABC" with
     * the prefix "银行：" displays as "银行：ABC". tv must be non-null whenever the content is present.
     */
    private fun bindField(tv: TextView?, ll: LinearLayout?, content: String?, prefix: String) {
        if (TextUtils.isEmpty(content) || "null" == content || "" == content || content == null) {
            if (ll != null) {
                ll.visibility = View.GONE
            }
        } else {
            if (ll != null) {
                ll.visibility = View.VISIBLE
            }
            tv!!.text = prefix + content
        }
    }

    companion object {
        /**
         * This is the entry point that supplies the "payTransfer" extra that initViews requires.
         */
        fun start(context: Context, payTransfer: PayTransfer) {
            val intent = Intent(context, RenGongActivity::class.java)
            intent.putExtra("payTransfer", payTransfer)
            context.startActivity(intent)
        }
    }

    @Synchronized
    private fun copyToClipboard(text: String?) {
        if (clipboardManager == null) {
            clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        val clip = ClipData.newPlainText("Label", text)
        clipboardManager!!.setPrimaryClip(clip)

        // The copy confirmation is a centered toast with white 14sp text over the shared toast_bg
        // drawable.
        val toast = Toast.makeText(this, "成功复制：" + text, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.getView().setBackgroundResource(com.talviren.commonlib.R.drawable.toast_bg)
        val mMessageView = toast.getView().findViewById(android.R.id.message) as TextView
        mMessageView.textSize = 14f
        mMessageView.gravity = Gravity.CENTER
        mMessageView.setTextColor(ContextCompat.getColor(mMessageView.context, android.R.color.white))
        toast.show()
    }
}
