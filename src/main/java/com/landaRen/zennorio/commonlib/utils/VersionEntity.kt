/*
 * Holds a single integer version number as an immutable value type.
 */
package com.landaren.zennorio.commonlib.utils

data class VersionEntity(val version: Int)
