/*
 * Gathers snake_case string constants in a module-internal singleton so callers share one spelling
 * of each name.
 */
package com.torvinor.support.constants

internal object Keys {
    val COMBO_CLIENT_CONFIG = "combo_client_config"
    val EMAIL_BIND_REMIND = "email_bind_remind"
    val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"

    val ENABLE_BIND_GOOGLE_PAY_AID_UID = "enable_bind_google_pay_aid_uid"
    val REPORT_BLACK_LIST = "report_black_list"
    val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"
    /**
     * The value drops the "get" prefix, so searching by value needs
     * "google_product_info_retry_count".
     */
    val GET_GOOGLE_PRODUCT_INFO_RETRY_COUNT = "google_product_info_retry_count"

    val VALS = "vals"

    val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"

    val HTTP_KEEP_ALIVE_TIME = "http_keep_alive_time"

    /**
     * The value spells "webview" as one word, unlike the constant name.
     */
    val WEB_VIEW_TRACK_DIVISOR = "webview_track_divisor"
}
