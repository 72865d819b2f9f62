/*
 * Holds queue payment prompt settings that Gson fills from JSON, as texts paired with their i18n
 * keys.
 */
package com.landaren.zennorio.bean

import com.google.gson.annotations.SerializedName

data class QueuePayGuide(
    @SerializedName("open_v2") val open: Boolean,
    val button_text: String,
    val button_i18n_key: String,
    val tag_text: String,
    val tag_i18n_key: String,
    @SerializedName("main_title_i18n_key") val titleKey: String,
    @SerializedName("sub_title_i18n_key") val subTitleKey: String,
)
