package app.experimental

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import vf.z0_2

/**
 * Binary retention keeps the marker in compiled classes for opt-in checks.
 */
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@MustBeDocumented
@z0_2(version = "1.4")
public annotation class ExperimentalApi()
