/*
 * Declares the Retrofit endpoints of the matrix dispatch service. They mirror DispatcherApi but
 * are posted under /matrix/api with the urlname header API_CLOUD_MATRIX. Each method returns an
 * RxJava Observable that sends its POST on subscription. statusCheck and getNodesInfo replies use
 * BaseEntity and the rest use BaseBean. Unlike DispatcherApi it has no ping-server listing, and
 * its dispatch call takes DispatchRequestBody. No state is kept and no call order is enforced.
 */
package app.cloud

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.DispatchRequestBody
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.GetNodesInfoReq
import com.landaren.zennorio.bean.LeaveQueueRequestBody
import com.landaren.zennorio.bean.PreDispatchVerifyRequestBody
import com.landaren.zennorio.bean.PreDispatchVerifyResp
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.zennorio.bean.QueueResp
import com.landaren.zennorio.bean.StatusCheckResponse
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.main.startup.nodes.NodeInfoList
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface MatrixDispatchApi {

    /**
     * With no argument the body defaults to a single biz_key entry, the same as
     * DispatcherApi.checkStatus.
     */
    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/statusCheck")
    fun checkStatus(
        @Body body: Map<String, String> = mapOf("biz_key" to "hk4e_cn")
    ): Observable<BaseEntity<StatusCheckResponse>>

    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/preDispatchVerify")
    fun preDispatchVerify(
        @Body request: PreDispatchVerifyRequestBody
    ): Observable<BaseBean<PreDispatchVerifyResp>>

    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/ackDispatchTicket")
    fun ackDispatchTicket(
        @Body request: QueueRequestBody
    ): Observable<BaseBean<Any>>

    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/getDispatchTicketInfo")
    fun getDispatchTicketInfo(
        @Body request: QueueRequestBody
    ): Observable<BaseBean<QueueResp>>

    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/leaveDispatchQueue")
    fun leaveDispatchQueue(
        @Body request: LeaveQueueRequestBody
    ): Observable<BaseBean<Any>>

    /**
     * The Kotlin method name leaves off the New suffix of the endpoint path it posts to.
     */
    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/obrevoDispatchNew")
    fun obrevoDispatch(
        @Body request: DispatchRequestBody
    ): Observable<BaseBean<DispatchResp>>

    @Headers("urlname:API_CLOUD_MATRIX")
    @POST("/matrix/api/getNodesInfo")
    fun getNodesInfo(@Body body: GetNodesInfoReq): Observable<BaseEntity<NodeInfoList>>
}
