/*
 * Source-only marker for type usages, discarded once compilation finishes.
 */
package app.parcel

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
annotation class SourceTypeAnnotation
