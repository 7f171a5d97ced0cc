/*
 * Retrofit declarations for home-page data and the user's messages, each sent as a POST that
 * returns an Observable of HttpRootResult. getHome adds a Cache-Control header that allows its
 * response to be cached for 86400 seconds, which is one day.
 */
package com.talviren.ttzclib.module.gamek3.api

import io.reactivex.Observable

import com.talviren.ttzclib.entity.gamek3.K3HomeResponce
import com.talviren.ttzclib.entity.gamek3.MessageRes
import com.talviren.ttzclib.entity.http.HttpRootResult

import retrofit2.http.Headers
import retrofit2.http.POST

import java.util.ArrayList

interface HomeService {

    /**
     * 首页数据
     */
    @Headers("Cache-Control:public,max-age=86400")
    @POST("/Api/Ajax/index")
    fun getHome(): Observable<HttpRootResult<K3HomeResponce>>

    /**
     * 消息
     */
    @POST("/Api/User/message")
    fun getMessages(): Observable<HttpRootResult<ArrayList<MessageRes>>>
}
