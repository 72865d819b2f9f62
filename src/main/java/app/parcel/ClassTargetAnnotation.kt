/*
 * Marker annotation for classes, kept in class files but hidden from reflection.
 */
package app.parcel

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ClassTargetAnnotation
