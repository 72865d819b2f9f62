/*
 * Holds one environment's configuration, as Gson deserializes it from JSON whose snake_case keys
 * map onto the fields through SerializedName. Most public fields are exposed directly as JvmField.
 * The domain fields stay private and are read through computed properties, which add a trailing
 * slash to every domain except the user domain. Each domain property and each get method first
 * checks the shared companion field m__m: when that field is non-null and its isRedirect answers
 * true for the accessor's fixed index, the value from invocationDispatch is cast and returned
 * instead of the stored one. Named service URLs are looked up in the urls map, either returning
 * null when absent or failing.
 */
package com.landaren.combo.config

import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * @description bean
 */
data class EnvConfig(
    @JvmField val env: Int,
    @SerializedName("app_id")
    @JvmField val appId: Int,
    @SerializedName("app_key")
    @JvmField val appKey: String,
    @JvmField val horizontal: Boolean,
    @JvmField val area: String,
    @SerializedName("channel_id")
    @JvmField val channelId: Int,
    @SerializedName("cp_app_id")
    @JvmField val gameBiz: String,
    @SerializedName("cp_app_key")
    @JvmField val cpAppKey: String,
    @SerializedName("domain_prefix")
    @JvmField val domainPrefix: String?,
    @SerializedName("api_sdk_domain")
    private val _apiSDKDomain: String,
    @SerializedName("game_api_domain")
    private val _gameApiDomain: String,
    @SerializedName("user_mihoyo_domain")
    private val _userDomain: String,
    @SerializedName("multi_language_domain")
    private val _multiLanguageDomain: String,
    @SerializedName("data_report_domain")
    private val _dataReportDomain: String,
    @SerializedName("activity_domain")
    private val _activityDomain: String,
    @SerializedName("kibana_domain")
    private val _kibanaDomain: String,
    @SerializedName("protocol_domain")
    private val _protocolDomain: String,
    @SerializedName("cdn_domain")
    private val _cdnDomain: String,
    @SerializedName("config_domain")
    private val _configDomain: String,
    @SerializedName("check_domain")
    private val _checkDomain: String,
    @SerializedName("url")
    @JvmField val envConfigUrl: EnvConfigUrl,
    @SerializedName("passport_app_id")
    @JvmField val passportAppId: String?,
    /** The service URLs of this environment by name, such as "trackingUrl". */
    @SerializedName("urls")
    private val urls: Map<String, String>?
) {

    /** Builds for area "os" serve the oversea regions; every other area is the mainland. */
    @get:JvmName("isOverseaArea")
    val isOversea: Boolean
        get() = area == "os"

    // The property getter is renamed to isOverseaArea on the JVM, so this function can take the
    // name isOversea without a clash. Both return the same exact comparison, so an area of "OS" in
    // another case yields false.
    fun isOversea(): Boolean = isOversea

    /** The URL named key, or null when this environment has none. */
    fun optUrl(key: String): String? = urls?.get(key)

    // Fails instead of returning null when urls is absent or lacks key. For example,
    // url("trackingUrl") in env 2 throws IllegalStateException with the message "no url
    // trackingUrl in env 2". Use optUrl where an absent URL is normal.
    fun url(key: String): String = optUrl(key) ?: throw IllegalStateException("no url $key in env $env")


    // Through JvmField this is a static field shared by every instance. While it is null, every
    // accessor below returns its stored value.
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    val apiSDKDomain: String
        get() {
            // Index 0 belongs to this property. Indices 0 through 8 cover the domain properties in
            // declaration order and 9 through 18 cover the get methods, so each index must stay
            // tied to one accessor. The dispatch result is cast to the accessor's type, so a
            // result of another type throws ClassCastException.
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as String
                }
            }
            // The slash is added on each read, so a stored "abc" comes back as "abc/". A stored
            // value that already ends in a slash comes back with two.
            return "$_apiSDKDomain/"
        }

    val gameApiDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(1)) {
                    return it.invocationDispatch(1, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_gameApiDomain/"
        }

    val userDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, EmptyArgs.EMPTY) as String
                }
            }
            // Unlike the other domain properties, this one adds no slash and returns the stored
            // value unchanged.
            return _userDomain
        }

    val multiLanguageDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(3)) {
                    return it.invocationDispatch(3, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_multiLanguageDomain/"
        }

    val cdnDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(4)) {
                    return it.invocationDispatch(4, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_cdnDomain/"
        }

    val configDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(5)) {
                    return it.invocationDispatch(5, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_configDomain/"
        }

    val activityDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_activityDomain/"
        }

    val dataReportDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(7)) {
                    return it.invocationDispatch(7, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_dataReportDomain/"
        }

    val checkDomain: String
        get() {
            m__m?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, EmptyArgs.EMPTY) as String
                }
            }
            return "$_checkDomain/"
        }

    // The fields are JvmField, so Java code that reads env directly skips this check, while a call
    // to getEnv() goes through it. The same holds for each get method that follows.
    fun getEnv(): Int {
        m__m?.let {
            if (it.isRedirect(9)) {
                return it.invocationDispatch(9, this, EmptyArgs.EMPTY) as Int
            }
        }
        return env
    }

    fun getAppId(): Int {
        m__m?.let {
            if (it.isRedirect(10)) {
                return it.invocationDispatch(10, this, EmptyArgs.EMPTY) as Int
            }
        }
        return appId
    }

    fun getAppKey(): String {
        m__m?.let {
            if (it.isRedirect(11)) {
                return it.invocationDispatch(11, this, EmptyArgs.EMPTY) as String
            }
        }
        return appKey
    }

    fun getHorizontal(): Boolean {
        m__m?.let {
            if (it.isRedirect(12)) {
                return it.invocationDispatch(12, this, EmptyArgs.EMPTY) as Boolean
            }
        }
        return horizontal
    }

    fun getArea(): String {
        m__m?.let {
            if (it.isRedirect(13)) {
                return it.invocationDispatch(13, this, EmptyArgs.EMPTY) as String
            }
        }
        return area
    }

    fun getChannelId(): Int {
        m__m?.let {
            if (it.isRedirect(14)) {
                return it.invocationDispatch(14, this, EmptyArgs.EMPTY) as Int
            }
        }
        return channelId
    }

    fun getGameBiz(): String {
        m__m?.let {
            if (it.isRedirect(15)) {
                return it.invocationDispatch(15, this, EmptyArgs.EMPTY) as String
            }
        }
        return gameBiz
    }

    fun getCpAppKey(): String {
        m__m?.let {
            if (it.isRedirect(16)) {
                return it.invocationDispatch(16, this, EmptyArgs.EMPTY) as String
            }
        }
        return cpAppKey
    }

    fun getDomainPrefix(): String? {
        m__m?.let {
            if (it.isRedirect(17)) {
                // The cast is to a nullable String, so a null from the dispatch passes through
                // just as a null stored prefix would.
                return it.invocationDispatch(17, this, EmptyArgs.EMPTY) as String?
            }
        }
        return domainPrefix
    }

    fun getEnvConfigUrl(): EnvConfigUrl {
        m__m?.let {
            if (it.isRedirect(18)) {
                return it.invocationDispatch(18, this, EmptyArgs.EMPTY) as EnvConfigUrl
            }
        }
        // Reached only when m__m is null or index 18 is not redirected, and it returns the same
        // EnvConfigUrl instance that was deserialized.
        return envConfigUrl
    }

}
