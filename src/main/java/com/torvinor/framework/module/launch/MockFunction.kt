/*
 * Gson-mapped method name and its response text, each null if missing.
 */
package com.torvinor.framework.module.launch

import com.google.gson.annotations.SerializedName

data class MockFunction(@SerializedName("method") val method: String?, @SerializedName("response")
val response: String?)
