package com.landaRen.sdk.platform.module.user

/** The user-centre experiment: true puts the player in the group whose user centre the passport opens. */
object UserCenter {
    @JvmField
    var ABTest: Boolean = false
}
