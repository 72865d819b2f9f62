package com.landaren.zennorio.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Home page look for one screen size: the background image and its md5.
 */
@Keep
data class UIConfig(
    @SerializedName("bg_image")
    val bgImage: BgImage? = null
) {
    @Keep
    data class BgImage(
        val url: String = "",
        val md5: String = ""
    )
}
