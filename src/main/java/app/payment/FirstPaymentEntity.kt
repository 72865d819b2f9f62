/*
 * Gson model for the txid and order_no fields of a payment reply; both start as empty strings when
 * the JSON leaves them out.
 */
package app.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FirstPaymentEntity {

    @Expose @SerializedName("txid") val txid: String? = ""
    @Expose @SerializedName("order_no") val orderNo: String = ""

    override fun toString(): String {
        return "FirstPaymentEntity(" +
                "txid='$txid'" +
                ", orderNo='$orderNo'" +
                ")"
    }

}
