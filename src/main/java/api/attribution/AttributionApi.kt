/*
 * Declares the Retrofit call that loads the attribution report configuration for one app.
 */
package api.attribution

import app.report.ApiResponse
import app.report.ReportConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface AttributionApi {

    @GET("/sdk_global/apphub/api/getAttributionReportConfig")
    @Headers("Content-Type:application/json")
    fun loadConfig(@Query("app_id") appId: String, @Query("client_type") clientType: Int = 2): Call<ApiResponse<ReportConfig>>
}
