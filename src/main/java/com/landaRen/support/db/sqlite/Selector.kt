package com.landaRen.support.db.sqlite

/** Which rows of an entity's table to read, in which order and how many. */
class Selector private constructor(val entityType: Class<*>) {
    internal var orderBy: String? = null
    internal var limit: Int = -1

    /** desc true orders by the column descending. */
    fun orderBy(column: String, desc: Boolean): Selector {
        orderBy = column + if (desc) " DESC" else " ASC"
        return this
    }

    fun limit(limit: Int): Selector {
        this.limit = limit
        return this
    }

    companion object {
        @JvmStatic
        fun from(entityType: Class<*>): Selector = Selector(entityType)
    }
}
