/*
 * Declares Retrofit calls for the patch service. getPatch sends app id, channel and app version as
 * query parameters, and reportPatchStrategy posts a ReportPatchStrategyData body. Both send
 * urlname API_UPGRADE and use paths without a leading slash, so each path is appended to the base
 * URL's path.
 */
package app.patch3

import com.landaren.zennorio.cn.patch.bean.PatchData
import com.landaren.zennorio.cn.patch.bean.ReportPatchStrategyData
import com.landaren.zennorio.bean.BaseBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * PatchData is nullable inside BaseBean, so a successful response may carry no patch data.
 */
interface PatchApi {
    /**
     * 获取补丁包信息
     * @param appId 应用id
     * @param channel 渠道
     * @param appVersion app版本
     */
    @GET("ptolemaios_api/api/getPatch")
    @Headers("urlname:API_UPGRADE")
    fun getPatch(
        @Query("app_id") appId: Int,
        @Query("channel") channel: String,
        @Query("app_version") appVersion: String,
    ): Observable<BaseBean<PatchData?>>

    /**
     * 上报补丁策略数据
     * @param body 上报内容
     */
    @POST("ptolemaios_api/api/reportPatchStrategyData")
    @Headers("urlname:API_UPGRADE")
    fun reportPatchStrategy(@Body body: ReportPatchStrategyData): Observable<BaseBean<Any?>>
}
