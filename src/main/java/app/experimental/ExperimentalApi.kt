/*
 * Marks experimental API; callers get a warning, not an error, unless they opt in.
 */
package app.experimental

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention


@Retention(AnnotationRetention.BINARY)
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@MustBeDocumented
@SinceKotlin("1.4")
public annotation class ExperimentalApi()
