/*
 * A PayService that does nothing, registered through the ServiceProvider annotation: the wallet
 * query gives back an Observable that emits no item, and pay ignores every argument and never
 * calls back with a PayResult.
 */
package app.payment

import android.content.Context
import android.view.MotionEvent
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.interfaces.ServiceProvider
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import io.reactivex.Observable

@ServiceProvider(PayService::class)
class PayServiceImpl : PayService {
    /**
     * Observable.empty() completes at once, so subscribers get onComplete and never onNext,
     * whatever costMethod is.
     */
    override fun getWalletInfo(costMethod: Int): Observable<BaseEntity<WalletInfo>> = Observable.empty()

    // Payment is a no-op in this implementation.
    override fun pay(
        context: Context,
        callback: (PayResult) -> Unit,
        dialogOnTouch: (MotionEvent) -> Unit,
        dialogDismiss: () -> Unit,
        index: Int,
        source: TrackPlayerRecharge.Source
    ) {
    }

}
