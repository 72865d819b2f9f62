/*
 * Retrofit declaration of the single GET call that fetches app-wide maintenance info as an RxJava
 * Observable of BaseEntity.
 */
package maintenance

import com.landaren.zennorio.bean.AppMaintenanceBean
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers

interface AppMaintenanceApi {
    /**
     * 获取维护信息
     */
    @GET("/gamer/api/getGlobalApplicationMaintenance")
    @Headers("urlname:API_CLOUD")
    fun fetchMaintenance(): Observable<BaseEntity<AppMaintenanceBean>>
}
