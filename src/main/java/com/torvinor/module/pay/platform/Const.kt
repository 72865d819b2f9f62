package com.torvinor.module.pay.platform

/**
 * These strings name stored entries. Renaming a key or prefix leaves values saved under the old
 * name unread. ASSET_CONFIG_NAME is a file name, not a cache key.
 */
object Const {
    //ab test 正式环境值的缓存key
    const val AB_TEST_PROD_VALUE = "ab_env_prod_value"

    //ab test 测试环境值的缓存key
    const val AB_TEST_TEST_VALUE = "ab_env_test_value"

    //支付页面类型的ab test scene id
    const val AB_TEST_CASHIER_TYPE_SCENE_ID = "ab_test_cashier_type_scene_id"

    //微信appId缓存的key
    const val WE_CHAT_APP_ID_KEY = "wechat_app_id"

    //配置,用来保存功能的相关参数,比如weChatAppId
    const val ASSET_CONFIG_NAME = "pay_platform_config.json"

    //缓存ABTest实验的key的前缀
    const val LOCAL_CACHE_ABTEST_KEY_PREFIX = "mihoyo_pay_platform_ab_test_cache_"

    //缓存ABTest实验折叠场景id的key的前缀
    const val LOCAL_CACHE_ABTEST_FOLD_KEY_PREFIX = "mihoyo_pay_platform_ab_test_fold_cache_"

    //缓存ABTest实验用户营销位实验 内容
    const val LOCAL_CACHE_ABTEST_USER_MARKETING_KEY_PREFIX =
        "mihoyo_pay_platform_ab_test_user_marketing_cache_"

    //缓存ABTest web预加载 实验 内容
    const val LOCAL_CACHE_ABTEST_WEB_PRELOAD_KEY_PREFIX =
        "mihoyo_pay_platform_ab_test_web_preload_cache_"

}
