package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.GameCategoryResponse
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.LotteryHistoryReq
import com.talviren.ssczlib.entity.LotteryHistoryResp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 开奖API
 */
interface LotteryApi {

    /**
     * 获取游戏分类，缓存
     */
    @Headers("Cache-Control:public,max-age=7200")
    @POST("/api/lottery/game/categories")
    fun getCachedGameCategories(): Observable<HttpRootResult<GameCategoryResponse>>

    /**
     * 获取开奖历史
     */
    @POST("/api/lottery/record/lotteryResult")
    fun getLotteryHistory(@Body request: LotteryHistoryReq): Observable<HttpRootResult<LotteryHistoryResp>>
}
