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
import pe.z_2
import qk.a_2
import qk.f_2
import qk.k_2
import qk.o_2
import qk.t_2

interface OrderApi {

    /**
     * The game_biz header is fixed to clgm_cn on createOrder, verifyPayment and getFirstPayment.
     * getAllItems uses the same value as its default biz.
     */
    @o_2("/cloud-order/api/createOrder")
    @k_2("urlname:API_CLOUD", "Content-Type: application/json", "x-rpc-game_biz: clgm_cn")
    fun createOrder(@a_2 body: RequestBody?): z_2<BaseEntity<CreateOrderEntity>>

    /**
     * There are two order checks: this one uses the luckycat path under API_MDK, and
     * checkCloudOrder uses the cloud-order path under API_CLOUD. Both return CheckOrderEntity, so
     * the caller's choice alone decides which service answers.
     */
    @o_2("/luckycat/luckycat/checkOrder")
    @k_2("urlname:API_MDK", "Content-Type: application/json")
    fun checkLuckyCatOrder(@a_2 body: RequestBody?): z_2<BaseEntity<CheckOrderEntity>>
    @o_2("/cloud-order/api/checkOrder")
    @k_2("urlname:API_CLOUD", "Content-Type: application/json")
    fun checkCloudOrder(@a_2 body: RequestBody?): z_2<BaseEntity<CheckOrderEntity>>

    @o_2("/luckycat/luckycat/listPayPlat")
    @k_2("urlname:API_MDK", "Content-Type: application/json")
    fun listPayPlats(@a_2 body: RequestBody?): z_2<BaseEntity<CheckPayWayEntity>>

    /**
     * listAllItems targets item/allList, while getAllItems targets item/list, so the method names
     * do not follow the paths.
     */
    @f_2("/cloud_item/item/allList")
    @k_2("urlname:API_CLOUD", "Content-Type: application/json")
    fun listAllItems(): z_2<BaseEntity<GoodItemList>>

    @f_2("/cloud_item/item/list")
    @k_2("urlname:API_CLOUD", "Content-Type: application/json")
    fun getAllItems(@t_2("biz") biz: String = "clgm_cn"): z_2<BaseEntity<GoodItemList>>

    @o_2("/shopwindow/shopwindow/listPriceTier")
    @k_2("urlname:API_MDK", "Content-Type: application/json")
    fun listPriceTier(@a_2 body: RequestBody?): z_2<BaseEntity<TierEntity>>

    /**
     * V2 returns the same TierEntity as listPriceTier, so one parser serves both.
     */
    @o_2("/shopwindow/shopwindow/listPriceTierV2")
    @k_2("urlname:API_MDK", "Content-Type: application/json")
    fun listPriceTierV2(@a_2 body: RequestBody?): z_2<BaseEntity<TierEntity>>

    @o_2("/luckycat/luckycat/verify")
    @k_2("urlname:API_MDK", "Content-Type: application/json", "x-rpc-game_biz: clgm_cn")
    fun verifyPayment(@a_2 body: RequestBody?): z_2<BaseEntity<PayVerifyEntity>>

    @o_2("/luckycat/luckycat/firstPayment")
    @k_2("urlname:API_MDK", "Content-Type: application/json", "x-rpc-game_biz: clgm_cn")
    fun getFirstPayment(@a_2 body: RequestBody?): z_2<BaseEntity<FirstPaymentEntity>>

    @o_2("/shopwindow/shopwindow/getCurrencyAndCountryByIp")
    @k_2("urlname:API_MDK", "Content-Type: application/json")
    fun getCurrencyAndCountry(@a_2 body: RequestBody?): z_2<BaseEntity<CurrencyAndCountryEntity>>

    /**
     * Unlike every other call here, this one takes no body and sets no Content-Type header.
     */
    @o_2("/gamer/api/adultOrNot")
    @k_2("urlname:API_CLOUD")
    fun getAdultInfo(): z_2<BaseEntity<AdultInfo>>

}
