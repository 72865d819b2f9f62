package com.landaRen.support.http

import com.google.gson.annotations.SerializedName

/** The envelope of the SDK servers' answers: retcode 0 is success, message says why not. */
open class BaseResponse<T> {
    @SerializedName("retcode")
    var retCode: Int = -1

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: T? = null

    val isSuccess: Boolean
        get() = retCode == 0

    /** The message a failed answer shows the user. */
    val toast: String
        get() = message ?: ""
}
