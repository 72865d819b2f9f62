/*
 * Holds an info text, a message text and an integer status code.
 */
package com.landaren.zennorio.commonlib.net.converter.bean

data class PermitHttpStatusData(val info: String, val msg: String, val status: Int)
