package com.landaren.zennorio.main.startup.task.mihoyo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Answer of DispatcherApi.listPingServer: the parameter the cloud SDK's getNodeList pings with. */
@Keep
data class ListPingServerRsp(
    @SerializedName("sdk_param")
    val sdkParam: String = ""
)
