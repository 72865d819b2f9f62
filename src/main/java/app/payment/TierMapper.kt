/*
 * Unwraps a BaseEntity to its TierEntity data for requestTiers' flatMap; a null data field makes
 * !! throw, which flatMap delivers as a stream error.
 */
package app.payment

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import io.reactivex.ObservableSource
import io.reactivex.Observable
import io.reactivex.functions.Function

class TierMapper : Function<BaseEntity<TierEntity>, ObservableSource<out TierEntity>>{
    companion object {
        val instance = TierMapper()
    }

    override fun apply(t: BaseEntity<TierEntity>): ObservableSource<out TierEntity> {
        return Observable.just(t.data!!)
    }
}
