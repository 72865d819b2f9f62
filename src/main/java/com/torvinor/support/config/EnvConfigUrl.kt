package com.torvinor.support.config

/**
 * Each URL is nullable, so an absent value stays null.
 */
internal data class EnvConfigUrl(
    val checkPopImages: String?,
    val checkPopNotice: String?,
    val consumePopImage: String?
)
