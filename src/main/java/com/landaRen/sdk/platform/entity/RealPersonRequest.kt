/*
 * Carries one nullable ticket string, so callers must allow for a missing value.
 */
package com.landaRen.sdk.platform.entity

data class RealPersonRequest(val ticket: String?)
