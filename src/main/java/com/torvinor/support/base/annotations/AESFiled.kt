package com.torvinor.support.base.annotations

/** A String field that ClassFieldAESUtils keeps encrypted while the object is stored. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class AESFiled
