/*
 * Retrofit calls to the chess and card game backend: getGameUrl posts the game id as a form field
 * and gets back a page address, and logout returns the raw response body.
 */
package com.talviren.ttzclib.module.gamepk.api

import com.talviren.ttzclib.entity.http.HttpRootResult
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface QipaiService {

    /** The page of a chess/card game. */
    @FormUrlEncoded
    @POST("/api/game/game_url")
    fun getGameUrl(@Field("id") id: String?): Observable<HttpRootResult<String>>

    /** Leaves the chess/card platforms. */
    @POST("/api/game/logout")
    fun logout(): Observable<ResponseBody>
}
