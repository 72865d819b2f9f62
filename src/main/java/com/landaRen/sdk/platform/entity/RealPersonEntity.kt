/*
 * Wraps one nullable token string, so callers must handle a missing value.
 */
package com.landaRen.sdk.platform.entity

data class RealPersonEntity(
    val token: String?
)
