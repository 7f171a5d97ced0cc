package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.AppDownloadUrl
import com.talviren.ssczlib.entity.CustomerServiceResp
import com.talviren.ssczlib.entity.DiscountBean
import com.talviren.ssczlib.entity.DiscountDetail
import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.UpdateInfoEncryp
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * App API
 */
interface AppApi {

    /**
     * 获取更新信息
     */
    @GET
    fun downloadUpdateInfo(@Url url: String): Observable<UpdateInfoEncryp>

    /**
     * 获取客服
     */
    @POST("/api/lottery/index/kefu")
    fun getCustomerService(): Observable<HttpRootResult<CustomerServiceResp>>

    /**
     * 获取APP下载地址
     */
    @POST("/api/lottery/index/downApp")
    fun getAppDownloadUrl(): Observable<HttpRootResult<AppDownloadUrl>>

    /**
     * 获取优惠活动
     */
    @POST("/api/lottery/index/events")
    fun getEvents(): Observable<HttpRootResult<DiscountBean>>

    /**
     * 获取文章详情
     * [id] 文章id
     *
     */
    @FormUrlEncoded
    @POST("/api/lottery/announcement/getOne")
    fun getAnnouncement(@Field("id") id: Int): Observable<HttpRootResult<DiscountDetail>>

}
