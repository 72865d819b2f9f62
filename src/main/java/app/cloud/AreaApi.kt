/*
 * Declares a Retrofit endpoint that posts a ListAreaRequestBody as JSON body and emits the
 * ListAreaRsp wrapped in BaseBean through an RxJava Observable.
 */
package app.cloud

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.main.area.ListAreaRequestBody
import com.landaren.zennorio.main.area.ListAreaRsp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface AreaApi {
    /**
     * 区域信息
     *
     * @param request 请求参数
     */
    @POST("/dispatcher/api/listArea")
    @Headers("urlname:API_CLOUD")
    fun listArea(
        @Body request: ListAreaRequestBody
    ): Observable<BaseBean<ListAreaRsp>>
}
