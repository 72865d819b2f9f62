/*
 * Exposes the popup notice and image endpoint paths from the current environment config, which
 * each getter reads again on every access.
 */
package com.torvinor.module.notice.constants

import com.landaren.combo.config.ConfigCenter

/**
 * Http
 */
object NoticeH {
    val checkPopImagesUrl: String
        get() {
            // The first character of the configured path is dropped, and a missing entry yields an
            // empty string.
            return ConfigCenter.currentConfig()
                .envConfigUrl.checkPopImages?.drop(1) ?: ""
        }

    val checkPopNoticeUrl: String
        get() {
            // Unlike the two image paths, this path is returned unchanged.
            return ConfigCenter.currentConfig().envConfigUrl.checkPopNotice ?: ""
        }

    val consumePopImageUrl: String
        get() {
            return ConfigCenter.currentConfig()
                .envConfigUrl.consumePopImage?.drop(1) ?: ""
        }
}
