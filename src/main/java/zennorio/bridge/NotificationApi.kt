/*
 * Declares Retrofit calls that list and acknowledge cloud notifications, each returning an RxJava
 * Observable that wraps a BaseEntity, and both routed by the urlname:API_CLOUD header.
 */
package zennorio.bridge

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.NotificationList
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints for cloud game notifications.
 */
interface NotificationApi {

    companion object {
        /**
         * Each flag is a distinct bit, so any set of them can be OR-ed into one Int (1 or 4 = 5)
         * and tested with and.
         */
        const val FLAG_ONE_BIT = 0x0001
        const val FLAG_TWO_BIT = 0x0002
        const val FLAG_FOUR_BIT = 0x0004
    }

    @GET("/gamer/api/listNotifications")
    @Headers("urlname:API_CLOUD")
    fun listNotification(
        @Query("status") status: String = "NotificationStatusUnread",
        @Query("type") type: String = "NotificationTypePopup",
        @Query("is_sort") isSort: Boolean = true,
    ): Observable<BaseEntity<NotificationList>>

    @POST("/gamer/api/ackNotification")
    @Headers("urlname:API_CLOUD")
    fun ackNotification(@Body body: Map<String, String>): Observable<BaseEntity<Any>>
}
