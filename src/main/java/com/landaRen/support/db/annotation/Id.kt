package com.landaRen.support.db.annotation

/** The key column; a numeric key of 0 is given the next free number when the row is saved. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Id
