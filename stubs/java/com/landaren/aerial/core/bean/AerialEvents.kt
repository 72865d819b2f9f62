// Stand-in for the outside attribution SDK's event kinds: SDK lifecycle events, tracker stages and
// the report events the SDK itself sends.
package com.landaren.aerial.core.bean

enum class AerialEvent { SDK_INIT_START, SDK_INIT_FIRST_TIME, SDK_INIT_SUCCESS, SDK_INIT_FAILED }

enum class MDKTrackerEvent(val stage: Int) {
    STAGE_ATTRIBUTION_INIT_START(1),
    STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS(2),
    STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED(3),
    STAGE_ATTRIBUTION_REPORT_START(1),
    STAGE_ATTRIBUTION_REPORT_SUCCESS(2),
    STAGE_ATTRIBUTION_REPORT_FAILED(3)
}

enum class InternalReportEvent(val eventName: String) {
    EVENT_ACTIVE("active"),
    EVENT_LOGIN("login"),
    EVENT_SERVER_ENTRY("server_entry"),
    EVENT_CREATE_ORDER("create_order"),
    EVENT_PAY_SUCCESS("pay_success")
}
