/*
 * Trace event with fixed id 1034 and name "get_oaid"; only its status varies.
 */
package com.landaren.combo.tracer

internal class SDKInitEvent(
    status: Int
) : ComboTraceEvent(1034, "get_oaid", -1, status) {
    companion object {
        const val COMBO_SDK_INIT = 1  // sdk正在初始化
        const val BOX_REQUEST = 3 //sdk请求OAID
        const val BOX_RESULT = 4  //BOX返回OAID
    }
}
