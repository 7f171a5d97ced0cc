package com.talviren.ssczlib.api

import com.talviren.ssczlib.entity.HttpRootResult
import com.talviren.ssczlib.entity.SszUser
import com.talviren.ssczlib.entity.VerificationCodeResp
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 用户API
 */
interface UserApi {

    /**
     * 登录
     * [username] 用户名
     * [password] 密码
     * [imgCode] 图形验证码
     * [picToken] 图形验证码token
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/login")
    fun login(@Field("username") username: String, @Field("password") password: String, @Field("imgCode") imgCode: String, @Field("picToken") picToken: String): Observable<HttpRootResult<SszUser>>

    /**
     * 注册
     * [username] 用户名
     * [password1] 密码
     * [password2] 确认密码
     * [imgCode] 图形验证码
     * [picToken] 图形验证码token
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/register")
    fun register(@Field("username") username: String, @Field("password1") password1: String, @Field("password2") password2: String, @Field("imgCode") imgCode: String, @Field("picToken") picToken: String): Observable<HttpRootResult<SszUser>>

    /**
     * 获取图形验证码token
     */
    @POST("/api/lottery/user/picToken")
    fun getPicToken(): Observable<HttpRootResult<VerificationCodeResp>>

    /**
     * 修改密码
     * [passwordOld] 旧密码
     * [password1] 新密码
     * [password2] 确认新密码
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/pwdHandle")
    fun changePassword(@Field("passwordold") passwordOld: String, @Field("password1") password1: String, @Field("password2") password2: String, @Field("type") type: Int): Observable<HttpRootResult<Any>>

    /**
     * 重置密码
     * [passwordOld] 旧密码
     * [password1] 新密码
     * [password2] 确认新密码
     */
    @FormUrlEncoded
    @POST("/api/lottery/user/pwdHandle")
    fun resetPassword(@Field("passwordold") passwordOld: String, @Field("password1") password1: String, @Field("password2") password2: String,@Field("type") type: Int): Observable<HttpRootResult<Any>>


}
