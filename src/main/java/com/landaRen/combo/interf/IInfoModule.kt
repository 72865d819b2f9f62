/*
 * Info module contract for game and device details. It has game, biz and version setters, channel
 * and device id getters, a region language lookup, a game typeface, a device fingerprint and a
 * deferred deep link. The InvokeName keys name the string-dispatched operations. Every setter
 * takes nullable Strings, so missing input reaches the implementation.
 */
package com.landaren.combo.interf

import android.content.Context
import android.graphics.Typeface

interface IInfoModule : IComboModuleInterfaceRoot {

    /**
     * Twelve keys. Unlike the others, the value of SET_WEBVIEW_ANIMATION_ENABLE drops the set
     * prefix, so dispatch must match that value as written.
     */
    object InvokeName {
        const val SET_GAME_PARAMETERS = "set_game_parameters"
        const val SET_GAME_VERSION = "set_game_version"
        const val SET_FULL_GAME_VERSION = "set_full_game_version"
        const val GET_CHANNEL_ID = "get_channel_id"
        const val GET_SUB_CHANNEL_ID = "get_sub_channel_id"
        const val GET_DEVICE_ID = "get_device_id"
        const val GET_NATIVE_DEVICE_INFO = "get_native_device_info"
        const val SET_WEBVIEW_ANIMATION_ENABLE = "web_view_animation_enable"
        const val SET_DOMAIN_PREFIX = "set_domain_prefix"
        const val GET_REGION_MULTIPLE_LANGUAGE = "get_region_multiple_language"
        const val GET_DEVICE_FINGERPRINT = "get_device_fingerprint"
        const val GET_OUTPUT_PORT_TYPE = "get_output_port_type"
    }

    /** The deep link handed over for a fresh install, until it is cleared. */
    val deferredDeeplink: String?

    fun clearDeferredDeeplink()

    fun getGame(): String

    fun getSubChannelId(): String

    fun setGameVersion(gameVersion: String?)

    fun setFullGameVersion(gameVersion: String?)

    fun getGameBiz(): String

    /**
     * Sets game and game biz together, to match the single SET_GAME_PARAMETERS key.
     */
    fun setGameParams(game: String?, gameBiz: String?)

    fun getChannelId(): String

    /**
     * The flag arrives as a String, and the internal contract reads it back as a Boolean.
     */
    fun setWebviewAnimationEnable(v: String?)

    fun setDomainPrefix(domain: String?)

    fun getDeviceId(): String

    /**
     * Looks up a string by key, and the result is non-null.
     */
    fun getMultiRegionLang(key: String): String

    /**
     * 游戏字体
     */
    fun getGameTypeface(context: Context): Typeface?

    /**
     * 获取设备指纹
     */
    fun getDeviceFingerprint(): String

    /**
     * The headset Bluetooth contract declares the same getter.
     */
    fun getOutputPortType(): String

}
