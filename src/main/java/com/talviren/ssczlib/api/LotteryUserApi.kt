package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.UserCardList
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 提款API: 提款密码, 银行卡, 提款
 */
interface LotteryUserApi {

    /**
     * 设置提款密码
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/addPincode")
    fun addPincode(@Field("password1") password1: String, @Field("password2") password2: String): Observable<HttpRootResult<Any>>

    /**
     * 已绑定的银行卡
     */
    @POST("/api/lottery/user/cardList")
    fun getCardList(): Observable<HttpRootResult<UserCardList>>

    /**
     * 可选银行 {code, message, data:{bankItems:[{银行代码:银行名,...}]}}
     */
    @POST("/api/lottery/user/bankItems")
    fun getBankItems(): Observable<ResponseBody>

    /**
     * 添加银行卡
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/addCard")
    fun addCard(@Field("bank_code") bankCode: String, @Field("bank_account") name: String, @Field("bank_cardno") cardNumber: String, @Field("bank") bank: String): Observable<HttpRootResult<Any>>

    /**
     * 提款
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/withdraw")
    fun withdraw(@Field("money") money: String, @Field("cardid") cardId: String, @Field("pincode") pwd: String): Observable<HttpRootResult<Any>>

    /**
     * 删除银行卡
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/deleteCard")
    fun deleteCard(@Field("cardid") cardId: String): Observable<HttpRootResult<Any>>
}
