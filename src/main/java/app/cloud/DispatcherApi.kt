/*
 * Declares the Retrofit endpoints of the cloud dispatcher service. Each is a POST under
 * /dispatcher/api tagged with the urlname header API_CLOUD. Each method returns an RxJava
 * Observable, and the request is issued when that Observable is subscribed. Status check and node
 * info replies come wrapped in BaseEntity, while every other call uses BaseBean. The interface
 * keeps no state and enforces no call order, so the caller must sequence verification, queue
 * tickets and dispatch.
 */
package app.cloud

import app.h5log.WalletDataCenter
import app.util4.JsonUtils
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.GetNodesInfoReq
import com.landaren.zennorio.bean.LeaveQueueRequestBody
import com.landaren.zennorio.bean.PassDispatchRequestBody
import com.landaren.zennorio.bean.PreDispatchVerifyRequestBody
import com.landaren.zennorio.bean.PreDispatchVerifyResp
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.zennorio.bean.QueueResp
import com.landaren.zennorio.bean.StatusCheckResponse
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.main.startup.nodes.NodeInfoList
import com.landaren.zennorio.main.startup.task.mihoyo.ListPingServerRsp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 云游戏Dispatch Api
 */
interface DispatcherApi {

    /**
     * The default body has a single biz_key entry, so callers can invoke this with no arguments.
     */
    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/statusCheck")
    fun checkStatus(
        @Body body: Map<String, String> = mapOf("biz_key" to "hk4e_cn")
    ): Observable<BaseEntity<StatusCheckResponse>>

    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/preDispatchVerify")
    fun preDispatchVerify(
        @Body request: PreDispatchVerifyRequestBody
    ): Observable<BaseBean<PreDispatchVerifyResp>>

    /**
     * Takes the same QueueRequestBody as getDispatchTicketInfo, and its reply payload is typed
     * only as Any.
     */
    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/ackDispatchTicket")
    fun ackDispatchTicket(
        @Body request: QueueRequestBody
    ): Observable<BaseBean<Any>>

    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/getDispatchTicketInfo")
    fun getDispatchTicketInfo(
        @Body request: QueueRequestBody
    ): Observable<BaseBean<QueueResp>>

    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/leaveDispatchQueue")
    fun leaveDispatchQueue(
        @Body request: LeaveQueueRequestBody
    ): Observable<BaseBean<Any>>

    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/paasDispatch")
    fun paasDispatch(
        @Body request: PassDispatchRequestBody
    ): Observable<BaseBean<DispatchResp>>

    /**
     * Kotlin evaluates default arguments on each call, so game_id holds whatever
     * WalletDataCenter.returnUrl is at that moment. ext_data is sent as a JSON string built by
     * JsonUtils from a one-entry map, not as a nested object.
     */
    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/listPingServer")
    fun listPingServer(
        @Body map: Map<String, String> = mapOf(
            "ext_data" to JsonUtils.toJson(
                mapOf(
                    "platform" to 2
                )
            ), "biz_key" to "hk4e_cn", "game_id" to WalletDataCenter.returnUrl
        )
    ): Observable<BaseBean<ListPingServerRsp>>

    @Headers("urlname:API_CLOUD")
    @POST("/dispatcher/api/getNodesInfo")
    fun getNodesInfo(@Body body: GetNodesInfoReq): Observable<BaseEntity<NodeInfoList>>
}
