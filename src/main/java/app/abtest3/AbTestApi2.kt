/*
 * Declares a Retrofit POST endpoint that sends a RequestBean as the JSON body and returns a Call
 * wrapping a ResponseBean that holds a list of AbTestBean experiments.
 */
package app.abtest3

import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RequestBean
import com.landaren.sora.sdk.abtest.bean.ResponseBean
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.Call

internal interface AbTestApi2 {
    /**
     * AB Test相关接口
     * 1.请求获取当前AB测试信息
     */
    @POST("data_abtest_api/config/experiment/list")
    fun fetchExperiments(
        @Body requestBean: RequestBean
    ): Call<ResponseBean<ArrayList<AbTestBean>>>
}
