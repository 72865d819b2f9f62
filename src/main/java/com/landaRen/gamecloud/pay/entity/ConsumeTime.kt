/*
 * Immutable pair of min and num values with structural equality.
 */
package com.landaren.gamecloud.pay.entity

data class ConsumeTime(
    val min: Int,
    val num: Int,
)
