/*
 * Holds one marketing agreement as parsed by Gson, with nested string constants for the title and
 * user status values it can carry.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MarketingAgreementEntity {

    /**
     * agreement_id : 3
     * title : 广告协议
     * user_status : ACCEPTED
     */
    @Expose
    @SerializedName("agreement_id")
    var agreementId: Int = 0
        set(agreementId) {
            field = agreementId
        }

    /**
     * If the JSON lacks this key, the value stays 0.
     */
    @Expose
    @SerializedName("agreement_version")
    var agreementVersion = 0
    /**
     * This has no Expose or SerializedName annotation, so a Gson set to require Expose leaves it
     * at its empty default.
     */
    var title = ""

    @Expose
    @SerializedName("user_status")
    var userStatus: String = ""

    @Expose
    @SerializedName("show_dialog_reason")
    var reason: String = ""

    @Expose
    @SerializedName("content_url")
    var contentUrl = ""
        set(contentUrl) {
            field = contentUrl

        }

    object Title {
        const val AGREEMENT_UPDATE = "AGREEMENT_UPDATE"
        const val NEW_AGREEMENT = "NEW_AGREEMENT"
    }
    object UserStatus {
        const val ACCEPTED = "ACCEPTED"
        const val DENIED = "DENIED"
    }

}
