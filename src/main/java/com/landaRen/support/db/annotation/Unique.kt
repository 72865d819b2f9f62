package com.landaRen.support.db.annotation

/** No two rows share this column's value. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Unique
