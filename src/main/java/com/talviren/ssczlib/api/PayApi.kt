package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.ChongZhiAmount
import com.talviren.ssczlib.entity.ChongZhiChannels
import com.talviren.ssczlib.entity.ChongZhiOrderSn
import com.talviren.ssczlib.entity.ChongZhiYuE
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.PayManual
import com.talviren.ssczlib.entity.PayTransfer
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 支付API
 */
interface PayApi {

    /**
     * 获取余额
     */
    @POST("/api/lottery/user/balance")
    fun getPayBalance(): Observable<HttpRootResult<ChongZhiYuE>>

    /**
     * 获取充值渠道
     */
    @POST("/api/lottery/pay/channels")
    fun getPayChannels(): Observable<HttpRootResult<ChongZhiChannels>>

    /**
     * 充值
     */
    @FormUrlEncoded
    @POST
    fun submitRecharge(@Url url: String,
                       @Field("url") urlEncode: String,
                       @Field("money") money: String,
                       @Field("channel") channel: Int,
                       @Field("showNum") showNum: Int,
                       @Field("time") time: Int,
                       @Field("bank") bank: String,
                       @Field("userId") userId: Int,
                       @Field("sign") sign: String,
                       @Field("type") type: String,
                       @Field("username") username: String,
                       @Field("isApp") isApp: Int): Observable<HttpRootResult<ChongZhiOrderSn>>

    /**
     * 填写转账订单
     */
    @FormUrlEncoded
    @POST("/api/lottery/pay/fill")
    fun fillPayOrder(@Field("orderSn") orderSn: String, @Field("money") money: String, @Field("channel") channel: String,
                     @Field("showNum") showNum: String, @Field("realname") realname: String, @Field("time") time: String,
                     @Field("type") type: String, @Field("nickname") nickname: String): Observable<HttpRootResult<Any>>

    /**
     * 创建转账订单
     */
    @FormUrlEncoded
    @POST("/api/lottery/pay/transfer")
    fun createTransfer(@Field("money") money: String, @Field("showNum") showNum: Int, @Field("channel") channel: Int, @Field("bank") bank: String): Observable<HttpRootResult<PayTransfer>>

    /**
     * 获取手动充值
     */
    @FormUrlEncoded
    @POST("/api/lottery/pay/manual")
    fun getManualPay(@Field("orderSn") orderSn: String): Observable<HttpRootResult<PayManual>>

    /**
     * 获取充值的额度参考
     */
    @POST("/api/lottery/pay/amount")
    fun getRechargeAmount(): Observable<HttpRootResult<ChongZhiAmount>>
}
