package com.landaren.zennorio.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The announcement that tags the home page message button: its icon, label text and style, and
 * the time (epoch seconds) after which the tag is dropped.
 */
@Keep
data class AnnouncementInfo(
    val id: Long = 0L,
    val icon: String = "",
    val words: String = "",
    @SerializedName("font_style")
    val fontStyle: Int = 0,
    @SerializedName("end_time")
    val endTime: Long = 0L
)
