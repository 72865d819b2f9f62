package com.landaren.zennorio.commonlib.manager

/**
 * Steps of the floating pay flow reported by H5LogReporter.reportPay, each under its lowercase
 * name, e.g. FLOAT_START_PAY as "float_start_pay".
 */
enum class PayStep(val step: String) {
    FLOAT_START_PAY("float_start_pay"),
    FLOAT_SHOW_PAY_LOADING("float_show_pay_loading"),
    FLOAT_HIDE_PAY_LOADING("float_hide_pay_loading"),
    FLOAT_CLIENT_PAY_RESULT("float_client_pay_result"),
    FLOAT_SHOW_CHECK_LOADING("float_show_check_loading"),
    FLOAT_HIDE_CHECK_LOADING("float_hide_check_loading"),
    FLOAT_CHECK_PAY_RESULT("float_check_pay_result"),
    FLOAT_PULL_GOODS_FAILED("float_pull_goods_failed");
}
