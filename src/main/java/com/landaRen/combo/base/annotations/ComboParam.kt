package com.landaren.combo.base.annotations

/** Names the JSON field a command parameter is read from; empty means the parameter's own name. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ComboParam(val paramName: String = "")
