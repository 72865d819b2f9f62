/*
 * Wraps a GameGoodItem callback as a function object that passes each item straight to it.
 */
package pay.dialog

import com.landaren.zennorio.interfaces.pay.http.entity.GameGoodItem

class GameGoodItemConsumer(private val action: (GameGoodItem) -> Unit) : (GameGoodItem) -> Unit {
    override operator fun invoke(item: GameGoodItem) {
        action.invoke(item)
    }
}
