package com.talviren.ttzclib.module.gamek3.api

import com.talviren.ttzclib.entity.extension.MemberBetting
import com.talviren.ttzclib.entity.extension.MemberResp
import com.talviren.ttzclib.entity.http.HttpRootResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Promotion: the members the user brought in and their bets. */
interface ExtensionService {

    /** type 1: direct members, 2: the whole team (with the referrer of each). */
    @FormUrlEncoded
    @POST("/Api/Extension/member")
    fun getMembers(@Field("type") type: Int): Observable<HttpRootResult<MemberResp>>

    /** type 1: today's bets, 2: this month's. */
    @FormUrlEncoded
    @POST("/Api/Extension/betting")
    fun getMemberBetting(@Field("type") type: Int): Observable<HttpRootResult<ArrayList<MemberBetting>>>
}
