/*
 * Pairs each environment with an app id, an app key and three scene ids. PROD and DEV hold
 * different values for the same fields.
 */
package com.torvinor.module.pay.platform

/**
 * 测试环境和正式环境的ab测试各自配置不同的值
 */
enum class ABTestValue(
    val appId: Int,
    val appKey: String,

    //ab fold 的业务场景
    val foldSceneId: Int,

    //支付营销位 ab_fold 业务场景
    val userMarketingSceneId: Int,

    //web-cashier预加载使用
    val webCashierPreloadSceneId: Int,
) {
    PROD(
        45,
        "YOUR_PROD_AB_TEST_APP_KEY",
        236,
        242,
        289
    ),
    DEV(47, "YOUR_DEV_AB_TEST_APP_KEY", 122, 123, 141)
}
