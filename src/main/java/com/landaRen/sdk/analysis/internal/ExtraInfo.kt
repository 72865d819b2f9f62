/*
 * A Gson model holding an app id, a client merchant and a combo version under the snake_case keys
 * given in its annotations.
 */
package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExtraInfo {
    @SerializedName("appid")
    @Expose
    var appid: String = ""
    @SerializedName("client_merchant")
    @Expose
    var clientMerchant: String = ""
    @SerializedName("combo_version")
    @Expose
    var comboVersion: String = ""
}
