package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the in-game float menu: the panel background and the background of its item
 * rows.
 */
@Keep
class FloatViewConfig(
    val background: Background?,
    val item: Item?
) {
    @Keep
    class Item(
        val background: Background?
    )
}
