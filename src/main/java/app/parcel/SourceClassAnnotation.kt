/*
 * Repeatable source-only marker, so one class or property can carry it several times.
 */
package app.parcel

@Repeatable
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class SourceClassAnnotation
