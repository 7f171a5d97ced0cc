package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.BettingRecordReq
import com.talviren.ssczlib.entity.BettingRecordResp
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.ReappearanceRecordReq
import com.talviren.ssczlib.entity.ReappearanceRecordResp
import com.talviren.ssczlib.entity.RechargeRecordReq
import com.talviren.ssczlib.entity.RechargeRecordResp
import com.talviren.ssczlib.entity.SszcQrCodeResp
import com.talviren.ssczlib.entity.UserCenterMegResp
import com.talviren.ssczlib.entity.UserCenterMsgReq
import com.talviren.ssczlib.entity.WithdrawalRecordReq
import com.talviren.ssczlib.entity.WithdrawalRecordResp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 个人中心记录API
 */
interface LotteryRecordApi {

    /**
     * 站内信
     */
    @POST("/api/lottery/msg/msgList")
    fun queryUserCenterMessages(@Body request: UserCenterMsgReq): Observable<HttpRootResult<UserCenterMegResp>>

    /**
     * 充值记录
     */
    @POST("/api/lottery/record/payLog")
    fun queryRechargeRecords(@Body request: RechargeRecordReq): Observable<HttpRootResult<RechargeRecordResp>>

    /**
     * 提款记录
     */
    @POST("/api/lottery/record/withdrawLog")
    fun queryWithdrawalRecords(@Body request: WithdrawalRecordReq): Observable<HttpRootResult<WithdrawalRecordResp>>

    /**
     * 返水记录
     */
    @POST("/api/lottery/record/rebateLog")
    fun queryReappearanceRecords(@Body request: ReappearanceRecordReq): Observable<HttpRootResult<ReappearanceRecordResp>>

    /**
     * 投注记录
     */
    @POST("/api/lottery/record/betLog")
    fun queryBettingRecords(@Body request: BettingRecordReq): Observable<HttpRootResult<BettingRecordResp>>

    /**
     * 推广二维码
     */
    @POST("/api/lottery/index/qrcode")
    fun getQrCode(): Observable<HttpRootResult<SszcQrCodeResp>>
}
