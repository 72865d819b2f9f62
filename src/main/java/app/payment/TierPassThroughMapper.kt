/*
 * Unwraps the tier response from requestTiersFallback to its TierEntity data after the cache
 * write; a null data field makes !! throw, ending the stream with an error.
 */
package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import io.reactivex.ObservableSource
import io.reactivex.Observable
import io.reactivex.functions.Function

class TierPassThroughMapper : Function<BaseEntity<TierEntity>, ObservableSource<out TierEntity>> {
    companion object {
        val instance = TierPassThroughMapper()
    }

    override fun apply(t: BaseEntity<TierEntity>): ObservableSource<out TierEntity> {
        return Observable.just(t.data!!)
    }
}
