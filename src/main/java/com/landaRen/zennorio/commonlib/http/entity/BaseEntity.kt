/*
 * Generic JSON response envelope that pairs a payload of type T with a return code and a message.
 */
package com.landaren.zennorio.commonlib.http.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 描述: json格式基类
 */
class BaseEntity<T> {

    var data: T? = null
        private set

    @Expose
    @SerializedName("retcode")
    var retCode = 0
        private set

    @Expose
    @SerializedName("message")
    val msg = ""
}
