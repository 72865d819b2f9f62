package com.landaren.combo.attribution.appsFlyer.constant

/**
 * The events the SDK itself logs to AppsFlyer, by the event type name sent.
 */
enum class InternalAppsFlyerEvent(val eventName: String) {
    EVENT_ACTIVE("active"),
    EVENT_LOGIN("login"),
    EVENT_SERVER_ENTRY("server_entry"),
    EVENT_CREATE_ORDER("create_order"),
    EVENT_PAY_SUCCESS("pay_success")
}
