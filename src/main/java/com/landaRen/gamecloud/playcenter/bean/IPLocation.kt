package com.landaren.gamecloud.playcenter.bean

/**
 * Whether the IP-location alert was shown in the running session; cleared when the game exits.
 */
object IPLocation {

    @JvmField
    var gIsAlert = false
}
