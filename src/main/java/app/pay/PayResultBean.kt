/*
 * Serializable payment result carrying its type, order number, an optional message and a
 * focus-check flag.
 */
package app.pay

import com.landaren.gamecloud.pay.module.Type
import java.io.Serializable

data class PayResultBean(
    val type: Type,
    val orderNo: String,
    val message: String? = "",
    val needWindowFocusCheck: Boolean = false
) : Serializable
