package com.landaren.zennorio.commonlib.bean

import androidx.annotation.Keep

/**
 * Store page decoration of the pay dialog: title images, character art and the button colour.
 */
@Keep
class StorePage {
    val game_item_title_url: String? = null
    val cloud_item_title_url: String? = null
    val character_url: String? = null
    val character_background_url: String? = null
    val button_color: String? = null
}
