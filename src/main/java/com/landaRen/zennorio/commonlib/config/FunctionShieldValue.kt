/*
 * Holds the list of version strings for one FunctionShieldBean config entry.
 */
package com.landaren.zennorio.commonlib.config

import androidx.annotation.Keep

@Keep
data class FunctionShieldValue(val versions: List<String>)
