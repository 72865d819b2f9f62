package api.attribution

import app.report.ApiResponse
import app.report.ReportConfig
import http.GetAnnotation
import http.Headers2
import http.Query2
import retrofit2.Call

interface AttributionApi {

    @GetAnnotation("/sdk_global/apphub/api/getAttributionReportConfig")
    @Headers2("Content-Type:application/json")
    fun loadConfig(@Query2("app_id") appId: String, @Query2("client_type") clientType: Int = 2): Call<ApiResponse<ReportConfig>>
}
