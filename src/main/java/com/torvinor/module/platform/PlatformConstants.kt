package com.torvinor.module.platform

/** Keys the platform puts in the maps it hands to a channel plug-in. */
object PlatformConstants {
    /** The combo order id in the pay params (PlatformHandler.pay -> PlatformTemp.onOrderPay). */
    const val CO = "co"
}
