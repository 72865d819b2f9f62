package com.landaRen.support.db.annotation

/** The table an entity class is stored in. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Table(val name: String)
