package com.landaRen.support.db

/** A failed database operation. */
class DbException(message: String?, cause: Throwable? = null) : Exception(message, cause)
