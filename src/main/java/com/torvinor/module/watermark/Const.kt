/*
 * Watermark constants: a client-close failure code, config asset name and two keys.
 */
package com.torvinor.module.watermark

object Const {
    const val COMBO_WATER_MARK_CLIENT_CLOSE = -2

    const val ASSET_CONFIG_NAME = "watermark_config.json"

    const val ENABLE_ENV_LIST = "enable_envs"

    const val APP_ID_KEY = "app_id"
}
