/*
 * Holds a name paired with a string payload as a data class.
 */
package com.landaren.gamecloud.torvinor

data class WebviewDataEntity(
    val name: String,
    val data: String
)
