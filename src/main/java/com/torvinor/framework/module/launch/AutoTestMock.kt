/*
 * Gson-mapped auto-test setup; either list is null when its JSON key is absent.
 */
package com.torvinor.framework.module.launch

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class AutoTestMock(
    @SerializedName("ignore_module")
    val ignoreModule: ArrayList<String>?,
    @SerializedName("mock_function")
    val mockFunctions: ArrayList<MockFunction>?
)
