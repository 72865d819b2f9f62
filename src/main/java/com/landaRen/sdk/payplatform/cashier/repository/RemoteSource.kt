/*
 * Declares the cashier's HTTP endpoints as a Retrofit interface: list the payment platforms,
 * create an off-app payment order by POSTing a prebuilt body to checkout, and check an order's
 * state. Every call sends JSON Content-Type and Accept headers, plus whatever map the caller
 * passes through HeaderMap, so the caller builds the headers for each request.
 */
package com.landaren.sdk.payplatform.cashier.repository

import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.entry.RemoteEntryCheckOrder
import com.landaren.sdk.payplatform.cashier.entry.RemoteEntryCreateOrder
import com.landaren.sdk.payplatform.cashier.entry.RemoteEntryListPayPlat
import com.landaren.sdk.payplatform.network.RemoteResponse
import okhttp3.RequestBody
import pe.z_2
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The fold_other and disable_market defaults read CashierConfig again on each call. A null
 * bizOrder leaves biz_order_no out of the query. Only createPayPlatOrder wraps its body in a
 * Retrofit Response, which exposes the status code and headers.
 */
interface RemoteSource {

    /**
     * 获取支付端
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("listPayPlat")
    fun getPayPlatList(
        @Query("not_install_pay_app") appNotInstall: Boolean,
        @Query("fold_other") foldOther: Boolean = CashierConfig.foldCashierABResult,
        @Query("disable_market") disableMarketing:Boolean=CashierConfig.disableUserMarketingABResult,
        @HeaderMap headers: Map<String, String>
    ):z_2<RemoteResponse<RemoteEntryListPayPlat>>

    /**
     * 创建端外支付订单
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("checkout")
    fun createPayPlatOrder(
        @Body request: RequestBody,
        @HeaderMap headers: Map<String, String>
    ):z_2<Response<RemoteResponse<RemoteEntryCreateOrder>>>


    /**
     * 检查订单状态
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @GET("check")
    fun checkOrderStates(
        @Query("biz_order_no") bizOrder: String?,
        @HeaderMap headers: Map<String, String>
    ):z_2<RemoteResponse<RemoteEntryCheckOrder>>

}
