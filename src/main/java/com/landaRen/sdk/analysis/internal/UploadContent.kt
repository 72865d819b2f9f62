/*
 * Gson model of one stored upload payload. pageInfo is typed Void and has a private setter, so it
 * can only hold null.
 */
package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadContent {
    @SerializedName("common_info")
    @Expose
    var commonInfo: CommonInfo? = null
    @SerializedName("page_info")
    @Expose
    var pageInfo: Void? = null
        private set
    @SerializedName("event_info")
    @Expose
    var eventInfo: EventInfo? = null
}
