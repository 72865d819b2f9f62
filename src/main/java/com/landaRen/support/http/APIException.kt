package com.landaRen.support.http

/** A server answer that is not a success: its retcode and the message to show. */
class APIException(val code: Int, val describe: String?) : RuntimeException(describe) {
    /** The server's data part of the failed answer, when it sent one. */
    var data: Any? = null
}
