/*
 * Retrofit declarations for the K3 game endpoints: betting, moving coin into and out of a game,
 * lottery round data, per-game balances and user profile updates. Every method returns an RxJava
 * Observable of HttpRootResult wrapping its payload; callers such as ScoreChangeActivity build it
 * with ApiClient and subscribe. Form-encoded methods send the field names given in their
 * annotations.
 */
package com.talviren.ttzclib.module.gamek3.api

import io.reactivex.Observable

import com.talviren.ttzclib.entity.gamek3.Balance
import com.talviren.ttzclib.entity.gamek3.K3GameResponce
import com.talviren.ttzclib.entity.gamek3.K3NewLotteryResponce
import com.talviren.ttzclib.entity.gamek3.K3PlayGameResponce
import com.talviren.ttzclib.entity.gamek3.LotteryGameBalance
import com.talviren.ttzclib.entity.http.HttpRootResult

import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import java.util.ArrayList

/**
 * The two updateUser overloads post to the same path. One sends no fields, and the other sends a
 * single multipart image part named by the caller.
 */
interface GameService {

    /**
     * 下注
     */
    @FormUrlEncoded
    @POST("/Api/Ajax/bet_request")
    fun requestBet(@Field("id") id: Int, @Field("number") number: String, @Field("bet") bet: String): Observable<HttpRootResult<K3PlayGameResponce>>

    /**
     * 加额度
     */
    @FormUrlEncoded
    @POST("/api/game/up_coin")
    fun upCoin(@Field("game_id") id: String, @Field("coin") coin: String): Observable<HttpRootResult<String>>

    /**
     * 减额度
     */
    @FormUrlEncoded
    @POST("/api/game/down_coin")
    fun downCoin(@Field("game_id") id: String, @Field("coin") coin: String): Observable<HttpRootResult<String>>

    /**
     * The round being sold for a lottery type, and the last draw.
     */
    @FormUrlEncoded
    @POST("/Api/Ajax/lottery_time")
    fun getLotteryTime(@Field("type") type: Int): Observable<HttpRootResult<K3NewLotteryResponce>>

    /**
     * Sends only the lottery type, as a form field, and gets back a K3GameResponce.
     */
    @FormUrlEncoded
    @POST("/Api/Ajax/lottery_bet")
    fun placeLotteryBet(@Field("type") type: Int): Observable<HttpRootResult<K3GameResponce>>

    /**
     * 游戏余额
     */
    @POST("/api/ajax/show_user_coin")
    fun getUserCoins(): Observable<HttpRootResult<ArrayList<LotteryGameBalance>>>

    /**
     * 玩家用户信息
     */
    @POST("/Api/User/updateUser")
    fun updateUser(): Observable<HttpRootResult<Balance>>

    /**
     * 上传头像
     */
    @Multipart
    @POST("/Api/User/updateUser")
    fun updateUser(@Part thumb: MultipartBody.Part): Observable<HttpRootResult<Balance>>
}
