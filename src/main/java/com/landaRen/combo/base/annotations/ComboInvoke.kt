package com.landaren.combo.base.annotations

/** Marks the method that answers the command funcName through a callback. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ComboInvoke(val funcName: String = "")
