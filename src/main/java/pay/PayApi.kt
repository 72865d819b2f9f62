/*
 * Declares the higher-level pay service contract, nested as PayApiService inside an otherwise
 * empty PayApi. Its methods take plain arguments or parameter maps instead of request bodies. Some
 * return bare payloads (FirstPaymentEntity, TierEntity, PayVerifyEntity) where OrderApi returns
 * BaseEntity wrappers, so an implementation has to convert between the two.
 */
package pay

import android.content.Context
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CheckOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemList
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import app.payment.FirstPaymentEntity
import app.payment.PayVerifyEntity
import io.reactivex.Observable

interface PayApi {
    interface PayApiService {
        /**
         * All arguments are positional, and seven String parameters follow amount in a row.
         * Passing two of them in swapped order still compiles.
         */
        fun createOrder(
            context: Context,
            payPlat: Int,
            platEventKey: String,
            isHuaBei: Boolean,
            amount: Int,
            productName: String,
            productId: String,
            productDesc: String,
            priceTier: String,
            country: String,
            currency: String,
            expend: String
        ): Observable<BaseEntity<CreateOrderEntity>>

        fun getFirstPayment(params: MutableMap<String, Any?>): Observable<FirstPaymentEntity>

        /**
         * Four String arguments in a row, open to the same silent swap.
         */
        fun checkOrder(uid: String, token: String, orderNo: String, gameBiz: String): Observable<BaseEntity<CheckOrderEntity>>

        fun getPayWays(): Observable<BaseEntity<CheckPayWayEntity>>

        fun getAllGoodItems(): Observable<BaseEntity<GoodItemList>>

        fun getGoodItems(): Observable<BaseEntity<GoodItemList>>

        fun getPriceTiers(): Observable<TierEntity>

        fun verifyPayment(verifyParams: MutableMap<String, Any?>): Observable<PayVerifyEntity>
    }
}
