package app.abtest3

import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RequestBean
import com.landaren.sora.sdk.abtest.bean.ResponseBean
import http.BodyAnnotation
import http.PostAnnotation
import retrofit2.Call

/**
 * Lists experiments with a POST whose body is the request bean.
 */
internal interface AbTestApi2 {
    /**
     * AB Test相关接口
     * 1.请求获取当前AB测试信息
     */
    @PostAnnotation("data_abtest_api/config/experiment/list")
    fun fetchExperiments(
        @BodyAnnotation requestBean: RequestBean
    ): Call<ResponseBean<ArrayList<AbTestBean>>>
}
