/*
 * Retrofit declarations for the order, payment, catalog and price-tier endpoints. Each returns an
 * RxJava Observable of a BaseEntity holding the typed payload. Every method sends a urlname header
 * of API_CLOUD or API_MDK, which Retrofit passes as an ordinary request header along with the
 * path.
 */
package pay

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.pay.http.entity.AdultInfo
import com.landaren.zennorio.interfaces.pay.http.entity.CheckOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CurrencyAndCountryEntity
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemList
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import okhttp3.RequestBody
import app.payment.FirstPaymentEntity
import app.payment.PayVerifyEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface OrderApi {

    /**
     * The caller builds the RequestBody, so its JSON must match the Content-Type header. This
     * call, verifyPayment and getFirstPayment also send x-rpc-game_biz fixed to clgm_cn.
     */
    @POST("/cloud-order/api/createOrder")
    @Headers("urlname:API_CLOUD", "Content-Type: application/json", "x-rpc-game_biz: clgm_cn")
    fun createOrder(@Body body: RequestBody?): Observable<BaseEntity<CreateOrderEntity>>

    /**
     * The two order checks share a response type but go to different services: luckycat under
     * API_MDK and cloud-order under API_CLOUD.
     */
    @POST("/luckycat/luckycat/checkOrder")
    @Headers("urlname:API_MDK", "Content-Type: application/json")
    fun checkLuckyCatOrder(@Body body: RequestBody?): Observable<BaseEntity<CheckOrderEntity>>
    @POST("/cloud-order/api/checkOrder")
    @Headers("urlname:API_CLOUD", "Content-Type: application/json")
    fun checkCloudOrder(@Body body: RequestBody?): Observable<BaseEntity<CheckOrderEntity>>

    @POST("/luckycat/luckycat/listPayPlat")
    @Headers("urlname:API_MDK", "Content-Type: application/json")
    fun listPayPlats(@Body body: RequestBody?): Observable<BaseEntity<CheckPayWayEntity>>

    /**
     * Takes no query, unlike getAllItems, which sends biz.
     */
    @GET("/cloud_item/item/allList")
    @Headers("urlname:API_CLOUD", "Content-Type: application/json")
    fun listAllItems(): Observable<BaseEntity<GoodItemList>>

    /**
     * The clgm_cn default applies only to Kotlin callers; Java callers must pass biz themselves.
     */
    @GET("/cloud_item/item/list")
    @Headers("urlname:API_CLOUD", "Content-Type: application/json")
    fun getAllItems(@Query("biz") biz: String = "clgm_cn"): Observable<BaseEntity<GoodItemList>>

    @POST("/shopwindow/shopwindow/listPriceTier")
    @Headers("urlname:API_MDK", "Content-Type: application/json")
    fun listPriceTier(@Body body: RequestBody?): Observable<BaseEntity<TierEntity>>

    /**
     * Takes the same body type and returns the same TierEntity as listPriceTier, so switching
     * between them changes only the path.
     */
    @POST("/shopwindow/shopwindow/listPriceTierV2")
    @Headers("urlname:API_MDK", "Content-Type: application/json")
    fun listPriceTierV2(@Body body: RequestBody?): Observable<BaseEntity<TierEntity>>

    @POST("/luckycat/luckycat/verify")
    @Headers("urlname:API_MDK", "Content-Type: application/json", "x-rpc-game_biz: clgm_cn")
    fun verifyPayment(@Body body: RequestBody?): Observable<BaseEntity<PayVerifyEntity>>

    @POST("/luckycat/luckycat/firstPayment")
    @Headers("urlname:API_MDK", "Content-Type: application/json", "x-rpc-game_biz: clgm_cn")
    fun getFirstPayment(@Body body: RequestBody?): Observable<BaseEntity<FirstPaymentEntity>>

    /**
     * Sent as a POST with a body, unlike the GET catalog calls.
     */
    @POST("/shopwindow/shopwindow/getCurrencyAndCountryByIp")
    @Headers("urlname:API_MDK", "Content-Type: application/json")
    fun getCurrencyAndCountry(@Body body: RequestBody?): Observable<BaseEntity<CurrencyAndCountryEntity>>

    /**
     * The only call with neither a body nor a Content-Type header.
     */
    @POST("/gamer/api/adultOrNot")
    @Headers("urlname:API_CLOUD")
    fun getAdultInfo(): Observable<BaseEntity<AdultInfo>>

}
