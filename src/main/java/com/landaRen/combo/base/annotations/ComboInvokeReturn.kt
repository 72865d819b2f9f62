package com.landaren.combo.base.annotations

/** Marks the method that answers the command funcName with a returned string. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ComboInvokeReturn(val funcName: String = "")
