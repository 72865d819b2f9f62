package com.landaren.combo.base.annotations

/** Marks a module object: moduleName names it, dispatchPath is its command prefix. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ComboModule(val moduleName: String = "", val dispatchPath: String = "")
