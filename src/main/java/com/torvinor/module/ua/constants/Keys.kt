/*
 * String keys visible only inside this module, all distinct so none collide in one map or bundle.
 * USER_AGREEMENT_KEY has the same text as PreferenceConst.UA_CACHE_FILE, but the two are declared
 * separately.
 */
package com.torvinor.module.ua.constants

internal const val UPDATE_MAJOR_KEY = "update_major"
internal const val ONLY_ACCEPT_KEY = "only_accept"
internal const val PRIVACY_KEY = "privacy"
internal const val CHECKED = "checked"
internal const val USER_AGREEMENT_KEY = "user_agreement"
internal const val TYPE = "type"
internal const val IS_FIRST = "is_first"
internal const val IS_ON_LAUNCH = "is_on_launch"
internal const val IS_UA_FIRST = "is_ua_first"
//用户是否同意广告协议的回调参数
internal const val USER_STATUS_AD_AGREEMENT = "user_status_ad_agreement"
internal const val URL_AD_AGREEMENT = "url_ad_agreement"
internal const val TITLE_AD_AGREEMENT = "title_ad_agreement"
internal const val REASON_SHOW_AD_AGREEMENT = "reason_show_ad_agreement"
internal const val SOURCE_MODULE_NAME="source_module_name"
internal const val SOURCE_FUC_NAME="source_fuc_name"
