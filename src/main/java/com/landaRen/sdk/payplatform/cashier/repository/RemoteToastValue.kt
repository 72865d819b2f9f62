/*
 * Fixed Chinese messages shown to users for network, WeChat-install, order-check, retry and cancel
 * cases.
 */
package com.landaren.sdk.payplatform.cashier.repository

object RemoteToastValue {

    const val COMMON_ERROR="网络异常，请稍后重试"

    const val WECHAT_NOT_INSTALL="您未安装微信，请更换其他支付方式"

    const val CHECK_ORDER_FAILED="网络不给力暂时无法获悉您的付款结果，如果您已付款成功，稍后可以查看发货状态。"

    const val WECHAT_NOTICE_RETRY="网络异常，请重新发起支付"

    const val THIRD_PAY_NOT_SUCCESS="支付已取消"
}
