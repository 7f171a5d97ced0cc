/*
 * Retrofit service for the home screen, lottery games and external poker platforms; Retrofit
 * builds the implementation from these annotations. Every method is a POST whose reply is parsed
 * into HttpRootResult of a response type and returned as an RxJava Observable, which sends the
 * request only when subscribed. Methods marked FormUrlEncoded send their arguments as form fields
 * named by @Field; the rest send no fields. Paths starting with "/" resolve from the root of the
 * base URL's host.
 */
package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.BalanceResponse
import com.talviren.ssczlib.entity.GameCategoryResponse
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.entity.GameNextResultResponse
import com.talviren.ssczlib.entity.GamePlayToServiceResponse
import com.talviren.ssczlib.entity.GameResultResponse
import com.talviren.ssczlib.entity.HomeGameResponse
import com.talviren.ssczlib.entity.HomeMsgResponse
import com.talviren.ssczlib.entity.HomeNoticeResponse
import com.talviren.ssczlib.entity.HomePokerResponse
import com.talviren.ssczlib.entity.HomeRankResponse
import com.talviren.ssczlib.entity.HomeSlideResponse
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.MarkMsgReadResponse
import com.talviren.ssczlib.entity.PokerGameResponse
import com.talviren.ssczlib.entity.QipaiLoginBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 首页api
 */
interface HomeApi {
    /**
     * 获取游戏账户各平台余额
     */
    @POST("/api/lottery/user/balance")
    fun getUserBalance(): Observable<HttpRootResult<BalanceResponse>>

    /**
     * 获取所有游戏
     */
    @POST("/api/lottery/game/categories")
    fun getGameCategories(): Observable<HttpRootResult<GameCategoryResponse>>


    /**
     * 获取游戏玩法
     */
    @FormUrlEncoded
    @POST("/api/lottery/game/items/")
    fun getGameItems(@Field("game") game: String): Observable<HttpRootResult<GameItemsResponse>>

    /**
     * 获取期数
     */
    @FormUrlEncoded
    @POST("/api/lottery/game/periods/")
    fun getGamePeriods(@Field("game") game: String): Observable<HttpRootResult<GameNextResultResponse>>

    /**
     * Fetches the result for the given game and period, both sent as plain string form fields, on
     * the trailing-slash path style of the other game calls.
     */
    @FormUrlEncoded
    @POST("/api/lottery/game/getResult/")
    fun getGameResult(@Field("game") game: String, @Field("period") period: String): Observable<HttpRootResult<GameResultResponse>>

    /**
     * 下注
     */
    @FormUrlEncoded
    @POST("/api/lottery/game/bet/")
    fun placeBet(@Field("game") game: String, @Field("period") period: String, @Field("items[]") bet: ArrayList<String>, @Field("money") money: String): Observable<HttpRootResult<GamePlayToServiceResponse>>

    /**
     * 获取首页轮播
     */
    @POST("/api/lottery/index/slides")
    fun getHomeSlides(): Observable<HttpRootResult<HomeSlideResponse>>

    /**
     * 首页公告
     */
    @POST("/api/lottery/index/notice")
    fun getHomeNotices(): Observable<HttpRootResult<HomeNoticeResponse>>

    /**
     * 首页排行
     */
    @POST("/api/lottery/index/ranks")
    fun getHomeRanks(): Observable<HttpRootResult<HomeRankResponse>>

    /**
     * 首页站内信
     */
    @POST("/api/lottery/msg/indexMsg")
    fun getHomeMessages(): Observable<HttpRootResult<HomeMsgResponse>>

    /**
     * 首页站内信标记已读
     * @param msgIds 消息id
     */
    @FormUrlEncoded
    @POST("/api/lottery/msg/markMsgRead")
    fun markMessageRead(@Field("msgIds") msgIds: String): Observable<HttpRootResult<MarkMsgReadResponse>>

    /***************************************************************************
     * 捕鱼 电子 体育 视讯
     ***************************************************************************/
    @POST("/api/lottery/index/games")
    fun getHomeGames(): Observable<HttpRootResult<HomeGameResponse>>

    /**
     * Game list for the platform named by service.
     */
    @FormUrlEncoded
    @POST("/api/lottery/poker")
    fun getPokerGames(@Field("service") service: String): Observable<HttpRootResult<PokerGameResponse>>

    /**
     * Balance for one platform chosen by service; the reply is typed as the nested
     * BalanceResponse.BalanceResultBean rather than the full BalanceResponse returned by
     * getUserBalance.
     */
    @FormUrlEncoded
    @POST("/api/lottery/poker/balance")
    fun getPokerBalance(@Field("service") service: String): Observable<HttpRootResult<BalanceResponse.BalanceResultBean>>

    /**
     * Sends the platform and game id and parses the reply as QipaiLoginBean.
     */
    @FormUrlEncoded
    @POST("/api/lottery/poker/go")
    fun enterPokerGame(@Field("service") service: String, @Field("gameId") gameId: String): Observable<HttpRootResult<QipaiLoginBean>>

    /**
     * Money is a Float turned into the form value with toString, so 100f goes out as "100.0"; type
     * is passed through unchanged and the reply data is left untyped as Any.
     */
    @FormUrlEncoded
    @POST("/api/lottery/poker/doTransit")
    fun transferMoney(@Field("service") service: String, @Field("type") type: String, @Field("money") money: Float): Observable<HttpRootResult<Any>>

    /**
     * Same path, fields and types as transferMoney, so both calls send an identical request.
     */
    @FormUrlEncoded
    @POST("/api/lottery/poker/doTransit")
    fun transferPokerMoney(@Field("service") service: String, @Field("type") type: String, @Field("money") money: Float): Observable<HttpRootResult<Any>>

    /**
     * Lists the poker platforms as HomePokerResponse and takes no fields.
     */
    @POST("/api/lottery/poker/services")
    fun getPokerServices(): Observable<HttpRootResult<HomePokerResponse>>
}
