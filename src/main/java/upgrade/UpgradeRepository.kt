/*
 * Fetches the latest release and reports strategy data by calling CloudApi through
 * RetrofitClient.getOrCreate. Each method returns the Observable from the API without subscribing
 * to it, so the caller decides when the request runs and on which thread.
 */
package upgrade

import app.cloud.CloudApi
import network.RetrofitClient
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.upgrade.entities.LatestReleaseBean
import com.landaren.zennorio.upgrade.entities.ReportStrategyVoBean
import io.reactivex.Observable

class UpgradeRepository {
    fun getLatestRelease(): Observable<LatestReleaseBean>? = RetrofitClient.getOrCreate(CloudApi::class.java)
            .getLatestRelease()

    fun reportStrategy(reportStrategyVoBean: ReportStrategyVoBean): Observable<BaseBean<Any?>>? = RetrofitClient.getOrCreate(CloudApi::class.java)
            .reportStrategyData(reportStrategyVoBean)
}
