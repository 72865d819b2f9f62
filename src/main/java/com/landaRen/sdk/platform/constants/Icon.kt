package com.landaRen.sdk.platform.constants

/** Asset paths of the SDK's images. */
object Icon {
    const val BG_ACCOUNT_LIST = "sdk/img/bg_account_list.png"

    private const val IMG_DIR = "sdk/img/"

    /** A bare file name is looked up in the SDK's image folder; a path is kept as it is. */
    @JvmStatic
    fun getIconPath(name: String): String = if (name.contains('/')) name else IMG_DIR + name

    @JvmStatic
    fun getIcon(name: String): String = getIconPath(name)
}
