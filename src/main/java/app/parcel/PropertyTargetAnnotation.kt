/*
 * Marker annotation for properties that exists only in source code.
 */
package app.parcel

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY)
annotation class PropertyTargetAnnotation
