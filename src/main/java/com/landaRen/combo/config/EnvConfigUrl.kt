/*
 * Immutable holder of three nullable strings, with data-class value equality and copy.
 */
package com.landaren.combo.config

data class EnvConfigUrl(
    val checkPopImages: String?,
    val checkPopNotice: String?,
    val consumePopImage: String?
)
