/*
 * Names the preference file, key prefix and launch key; status 1 means show, -1 means don't.
 */
package com.torvinor.module.ua.constants

internal object PreferenceConst {
    const val UA_CACHE_FILE = "user_agreement"
    const val UA_CACHE_KEY_PREFIX = "protocol_"
    const val UA_CACHE_KEY_ON_LAUNCH = "launch_key_default"
    const val UA_STATUS_NEED_SHOW = 1
    const val UA_STATUS_NOT_NEED_SHOW = -1
}
