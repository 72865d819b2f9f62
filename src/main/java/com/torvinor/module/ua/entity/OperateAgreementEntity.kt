/*
 * Describes an accept or deny operation on one agreement version and turns it into string
 * parameters for a request.
 */
package com.torvinor.module.ua.entity

class OperateAgreementEntity {
    /**
     * A null token or uid becomes an empty string, so all five keys are always present.
     */
    fun toMap(): Map<String, String> {
        val maps: MutableMap<String, String> = HashMap()
        maps["agreement_id"] = agreementId.toString()
        maps["agreement_version"] = agreementVersion.toString()
        maps["operation"] = operation
        maps["token"] = token ?: ""
        maps["uid"] = uid ?: ""
        return maps
    }

    var agreementId:Int = 0
    var agreementVersion:Int = 0
    var operation = ""
    var token:String? = ""
    var uid:String? = ""


    object Operation {
        const val ACCEPT = "ACCEPT"
        const val DENY = "DENY"
    }
}
