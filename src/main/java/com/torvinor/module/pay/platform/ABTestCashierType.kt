package com.torvinor.module.pay.platform

/**
 * 支付页面类型
 */
enum class ABTestCashierType(val value: String) {
    /**
     * Each type carries its string form in value.
     */
    OLD("old"), //老页面,原来android的内嵌网页
    NATIVE("native"), //新页面,android的原生支付页面
    H5("h5"); //内嵌原生的h5网页
}
