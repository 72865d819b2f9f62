package reflect

import kotlin.reflect.KAnnotatedElement

/**
 * Returns the first annotation of type [T] on this element, or `null` if there is none.
 */
@SinceKotlin("1.1")
public inline fun <reified T : Annotation> KAnnotatedElement.findAnnotation(): T? =
    annotations.firstOrNull { it is T } as T?

/**
 * Returns whether this element has an annotation of type [T].
 */
@SinceKotlin("1.4")
public inline fun <reified T : Annotation> KAnnotatedElement.hasAnnotation(): Boolean =
    findAnnotation<T>() != null
