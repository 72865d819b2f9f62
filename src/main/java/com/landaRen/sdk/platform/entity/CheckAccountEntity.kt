/*
 * Gson model of an account check: whether the account exists and whether mmt is required.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckAccountEntity {
    var exist: Boolean = false
        private set
    @SerializedName("mmt_requred")
    @Expose
    var mmtRequred: Boolean = false
        private set
}
