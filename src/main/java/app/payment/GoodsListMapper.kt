/*
 * Unwraps a BaseEntity response to its FirstPaymentEntity data for getFirstPayment's flatMap.
 */
package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import io.reactivex.ObservableSource
import io.reactivex.Observable
import io.reactivex.functions.Function

class GoodsListMapper : Function<BaseEntity<FirstPaymentEntity>, ObservableSource<out FirstPaymentEntity>> {
    companion object {
        val instance: Function<BaseEntity<FirstPaymentEntity>, ObservableSource<out FirstPaymentEntity>> =
            GoodsListMapper()
    }

    override fun apply(t: BaseEntity<FirstPaymentEntity>): ObservableSource<out FirstPaymentEntity> {
        // A null data field makes !! throw, which flatMap turns into an error on the stream.
        return Observable.just(t.data!!)
    }
}
