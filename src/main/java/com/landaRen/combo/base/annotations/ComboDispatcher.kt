package com.landaren.combo.base.annotations

/** Marks the dispatcher that routes a module's commands. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ComboDispatcher(val moduleName: String = "", val dispatchPath: String = "")
