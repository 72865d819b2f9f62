package com.landaren.combo.common

/** A combo server answer read in full: its retcode, message and data. */
class BaseResponse<T>(val retcode: Int, val message: String, val data: T?) {
    fun isSuccess(): Boolean = retcode == 0
}
