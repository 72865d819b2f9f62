/*
 * Unwraps the verification response to its PayVerifyEntity data for verifyPayment's flatMap; a
 * null data field makes !! throw, which flatMap reports as a stream error.
 */
package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import io.reactivex.ObservableSource
import io.reactivex.Observable
import io.reactivex.functions.Function

class VerifyMapper : Function<BaseEntity<PayVerifyEntity>, ObservableSource<out PayVerifyEntity>> {
    companion object {
        val instance: Function<BaseEntity<PayVerifyEntity>, ObservableSource<out PayVerifyEntity>> =
            VerifyMapper()
    }

    override fun apply(t: BaseEntity<PayVerifyEntity>): ObservableSource<out PayVerifyEntity> {
        return Observable.just(t.data!!)
    }
}
