/*
 * A Gson model whose txids list is read from the JSON key txids and stays empty when that key is
 * absent.
 */
package app.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayVerifyEntity() {
    @Expose
    @SerializedName("txids")
    val txids: List<String> = emptyList()
    override fun toString(): String {
        return "PayVerifyEntity(txids=$txids)"
    }
}
