package maintenance

import com.landaren.zennorio.bean.AppMaintenanceBean
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import pe.z_2
import qk.f_2
import qk.k_2

/**
 * Single endpoint returning the global maintenance notice wrapped in BaseEntity.
 */
interface AppMaintenanceApi {
    /**
     * 获取维护信息
     */
    @f_2("/gamer/api/getGlobalApplicationMaintenance")
    @k_2("urlname:API_CLOUD")
    fun fetchMaintenance(): z_2<BaseEntity<AppMaintenanceBean>>
}
