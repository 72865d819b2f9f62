/*
 * Maps each config key to a FunctionShieldValue holding its version strings.
 */
package com.landaren.zennorio.commonlib.config

import androidx.annotation.Keep

@Keep
data class FunctionShieldBean(val config: Map<String, FunctionShieldValue>)
