package com.talviren.ttzclib.api

import com.talviren.ttzclib.entity.UpdateInfo
import com.talviren.ttzclib.entity.http.DomainLinks
import com.talviren.ttzclib.entity.http.HttpRootResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The version check is a POST to a path on the base host. The lines list instead takes a complete
 * URL.
 */
interface LinksApi {

    /** The latest app version and its download link. */
    @POST("/Api/Ajax/version")
    fun getUpdateInfo(): Observable<HttpRootResult<UpdateInfo>>

    /** The server lines, from a full URL. */
    @GET
    fun fetchLinks(@Url url: String): Observable<DomainLinks>
}
