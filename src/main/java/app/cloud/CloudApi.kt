/*
 * Declares Retrofit calls for the app's cloud services, each returning an RxJava Observable of the
 * parsed response. The urlname header groups them: API_CLOUD for the gamer endpoints, API_UPGRADE
 * for release checks and strategy reports, and API_ANNOUNCEMENT for the guide announcement.
 */
package app.cloud

import com.landaren.zennorio.bean.AnnouncementInfo
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.DotMessageData
import com.landaren.zennorio.bean.GameLoginBean
import com.landaren.zennorio.bean.RedDotResp
import com.landaren.zennorio.bean.UIConfig
import com.landaren.zennorio.bean.AppMaintenanceBean
import com.landaren.zennorio.upgrade.entities.LatestReleaseBean
import com.landaren.zennorio.upgrade.entities.ReportStrategyVoBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit treats paths differently by their first character. Paths starting with "/" resolve
 * against the base URL's host and drop any base path, while "ptolemaios_api/..." and "common/..."
 * are appended to the base URL's path. getLatestRelease and reportDotMessage are the only calls
 * whose result is not wrapped in BaseBean. getAlertAnnouncement sends its eight arguments as query
 * parameters in declaration order, with packageId sent under bundle_id.
 */
interface CloudApi {

    /**
     * 获取全局维护信息
     *
     */
    @GET("/gamer/api/getGlobalApplicationMaintenance")
    @Headers("urlname:API_CLOUD")
    fun getMaintenanceInfo(): Observable<BaseBean<AppMaintenanceBean>>

    /**
     *
     * 登录
     */
    @POST("/gamer/api/login")
    @Headers("urlname:API_CLOUD")
    fun login(): Observable<BaseBean<GameLoginBean>>

    /**
     *  游戏分辨率
     */
    @GET("/gamer/api/getUIConfig")
    @Headers("urlname:API_CLOUD")
    fun getUiConfig(
        @Query("height") height: Int,
        @Query("width") width: Int,
    ): Observable<BaseBean<UIConfig>>

    /**
     * 检查更新
     */
    @GET("ptolemaios_api/api/getLatestRelease")
    @Headers("urlname:API_UPGRADE")
    fun getLatestRelease(): Observable<LatestReleaseBean>

    /**
     * 上报更新策略数据
     */
    @POST("ptolemaios_api/api/reportStrategyData")
    @Headers("urlname:API_UPGRADE")
    fun reportStrategyData(
        @Body reportStrategyVoBean: ReportStrategyVoBean,
    ): Observable<BaseBean<Any?>>

    /**
     * 获取引导公告
     */
    @GET("common/clgm_cn/announcement/api/getAlertAnn")
    @Headers("urlname:API_ANNOUNCEMENT")
    fun getAlertAnnouncement(
        @Query("game") game: String,
        @Query("game_biz") gameBiz: String,
        @Query("region") region: String,
        @Query("platform") platform: String,
        @Query("bundle_id") packageId: String,
        @Query("lang") lang: String,
        @Query("uid") uid: String,
        @Query("level") level: Int
    ): Observable<BaseBean<RedDotResp?>>

    /**
     * 获取公告列表数据
     *
     */
    @GET("/gamer/api/getAnnouncementInfo")
    @Headers("urlname:API_CLOUD")
    fun getAnnouncementInfo(): Observable<BaseBean<AnnouncementInfo?>>

    /**
     *  上报埋点
     */
    @POST("/gamer/api/dotMessage")
    @Headers("urlname:API_CLOUD")
    fun reportDotMessage(@Body body: DotMessageData): Observable<Any>
}
