package com.landaren.zennorio.interfaces.router

import androidx.annotation.Keep
import com.landaren.zennorio.bean.BaseBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Web pages opened with the player's login: the cookie token they carry is fetched from the cloud
 * server after login (the paths are this build's own; the server stand-in answers them).
 */
interface WebWithAuthRouter {

    interface AuthServer {
        @GET("/gamer/api/getCookieToken")
        @Headers("urlname:API_CLOUD")
        fun fetchCookieToken(
            @Query("uid") uid: String,
            @Query("token") token: String
        ): Observable<BaseBean<CookieTokenBean>>

        /** Oversea builds post the numeric uid with the channel token. */
        @POST("/gamer/api/getCookieToken")
        @Headers("urlname:API_CLOUD")
        fun postCookieToken(@Body request: PostCookieTokenRequest): Observable<BaseBean<CookieTokenBean>>

        @Keep
        data class PostCookieTokenRequest(val uid: Long, val token: String)
    }
}
