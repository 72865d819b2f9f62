/*
 * Enumerates payment outcome categories, each paired with a lowercase string code that callers
 * read through the type property.
 */
package com.landaren.gamecloud.pay.module

/**
 * <h1>类型说明</h1>
 *
 * success：支付成功;
 * failed：支付失败;
 * unknown：未知异常;
 * cancel：取消支付;
 * not_install_wechat：未安装微信;
 * time_out：支付超时;
 * anti_indulgence：防沉迷额度;
 * server_pay_risk：订单支付风险;
 * account_error：账号错误;
 *
 * **/
enum class Type(val type: String) {
    SUCCESS("success"),
    FAILED("failed"),
    UNKNOWN("unknown"),
    CANCEL("cancel"),
    NOT_INSTALL_WECHAT("not_install_wechat"),
    TIME_OUT("time_out"),
    ANTI_INDULGENCE("anti_indulgence"),
    SERVER_PAY_RISK("server_pay_risk"),
    ACCOUNT_ERROR("account_error"),
    /**
     * The lone semicolon closes the constant list; the enum declares no further members.
     */
    ;
}
