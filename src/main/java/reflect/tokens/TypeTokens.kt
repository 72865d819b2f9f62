/*
 * Holds one shared anonymous subclass instance of a_3, typed with Any?.
 */
package reflect.tokens

import kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3

val anyTypeToken: a_3<Any?> = object : a_3<Any?>() {}
