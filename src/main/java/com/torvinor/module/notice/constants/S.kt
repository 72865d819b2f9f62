/*
 * Lists the keys of display strings used by the notice module. Each value is a lookup key, not
 * text shown to the user.
 */
package com.torvinor.module.notice.constants

object S {
    const val REFRESH = "refresh"
    const val NETWORK_TIME_OUT = "network_time_out"
    const val CHECK_NETWORK = "check_network"
    const val DAY = "day"
    const val HOUR = "hour"
    const val MINUTE = "minute"

    //今日无更多弹窗了
    const val NO_MORE_INTERRUPTIONS_TODAY = "no_more_interruptions_today"

    /**
     * The key text for the auth key failure message carries the combo_notice_ prefix, unlike the
     * others.
     */
    const val ACTIVITY_START_WHEN = "activity_start_when"

    //authKey 失败
    const val AUTH_KEY_FAILED = "combo_notice_auth_key_failed"
}
