package service

import kotlin.reflect.KClass

/**
 * Marks a class as an implementation of the given service interface. ServiceFactory finds the
 * marked classes through the service lists in META-INF/services.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ImplementedBy(val value: KClass<*>)
