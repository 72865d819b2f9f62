package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** A server answer: retcode 0 with its data, or an error code and message. */
@Keep
data class BaseBean<T>(
    val retcode: Int = 0,
    val message: String = "",
    val data: T
)
