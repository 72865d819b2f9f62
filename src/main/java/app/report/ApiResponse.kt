/*
 * Holds the JSON response envelope: a message, a typed data payload and a retcode that defaults to
 * -1.
 */
package app.report

import com.google.gson.annotations.SerializedName

class ApiResponse<T>(
    @SerializedName("message")
    val message: String = "",
    @SerializedName("retcode")
    val retcode: Int = -1,

    @SerializedName("data")
    val data: T,
) {
    override fun toString(): String {
        return "message: ${message}, retcode: $retcode, data: ${data}"
    }
}
