/*
 * Declares two Retrofit endpoints, both tagged API_CLOUD: a GET that loads the speed-limit bitrate
 * config for a client type and game, and a POST login with no parameters whose reply stays
 * untyped.
 */
package playcenter

import app.h5log.WalletDataCenter
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.gamecloud.playcenter.entity.BitrateConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface BitrateApi {

    /**
     * When a caller omits gameId, the Kotlin default reads WalletDataCenter.returnUrl at each call
     * and sends that value as game_id.
     */
    @Headers("urlname:API_CLOUD")
    @GET("/gamer/api/getSpeedLimitConfig")
    fun getSpeedLimitConfig(
        @Query("speed_client_type") speedClientType: String,
        @Query("game_id") gameId: String = WalletDataCenter.returnUrl
    ): Observable<BaseEntity<BitrateConfig>>

    @Headers("urlname:API_CLOUD")
    @POST("/gamer/api/login")
    fun login(): Observable<Any>

}
