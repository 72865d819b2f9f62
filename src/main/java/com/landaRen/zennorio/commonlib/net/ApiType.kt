package com.landaren.zennorio.commonlib.net

/**
 * The host a request is sent to, named by its "urlname" header (e.g. "urlname:API_CLOUD").
 */
object ApiType {

    enum class Type {
        API_CDN,
        API_CLOUD,
        API_ANNOUNCEMENT,
        API_CLOUD_MATRIX,
        API_FEEDBACK_REMIND,
        API_UPGRADE,
        API_MDK,
        API_BBS_TAKUMI
    }

    /** Null for a name that is no known host. */
    @JvmStatic
    fun getApiType(name: String?): Type? = Type.values().firstOrNull { it.name == name?.trim() }
}
