package com.landaRen.support.db.annotation

/** The column a field is stored in; only fields so marked are stored. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Column(val column: String)
