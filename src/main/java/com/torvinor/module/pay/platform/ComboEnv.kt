package com.torvinor.module.pay.platform

/**
 * Codes are not contiguous, so match by value, never by ordinal.
 */
enum class ComboEnv(val value: Int) {
    // 正式
    PROD(0),

    // 沙盒环境
    SANDBOX(1),

    PRE(4),

    // 开发环境
    DEV(6),

    PRESS_TEST(8),

    // 灰度环境
    BETA(9),

    // 灰度pre环境
    BETA_PRE(10),

    // 热修复专用
    HOT_FIX(19),
}
