package app.patch3

import com.landaren.zennorio.cn.patch.bean.PatchData
import com.landaren.zennorio.cn.patch.bean.ReportPatchStrategyData
import com.landaren.zennorio.interfaces.router.BaseBean
import pe.z_2
import qk.Body
import qk.GET
import qk.Headers
import qk.POST
import qk.Query

/**
 * Both calls share the ptolemaios_api path prefix and the urlname:API_UPGRADE header with the
 * update calls in CloudApi. Keep them aligned if either moves.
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
    ): z_2<BaseBean<PatchData?>>

    /**
     * 上报补丁策略数据
     * @param body 上报内容
     */
    @POST("ptolemaios_api/api/reportPatchStrategyData")
    @Headers("urlname:API_UPGRADE")
    fun reportPatchStrategy(@Body body: ReportPatchStrategyData): z_2<BaseBean<Any?>>
}
