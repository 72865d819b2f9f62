/*
 * Wraps a PayItemBean callback as a function object that passes each item straight to it.
 */
package pay.dialog

import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean

class PayItemConsumer(private val action: (PayItemBean) -> Unit) : (PayItemBean) -> Unit {
    override operator fun invoke(item: PayItemBean) {
        action.invoke(item)
    }
}
