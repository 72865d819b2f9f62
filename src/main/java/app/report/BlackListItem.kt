package app.report

import com.google.gson.annotations.SerializedName

/**
 * Pairs an OS version with a device model, both read from JSON.
 */
data class BlackListItem(
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("device_model")
    val device: String,
) {
    /** The initializer's name for the device model. */
    val deviceModel: String get() = device
}
