@file:JvmName("ViewKt")

package androidx.savedstate

import android.view.View

/**
 * Retrieves the [SavedStateRegistryOwner] set to the given [View].
 */
public fun View.findViewTreeSavedStateRegistryOwner(): SavedStateRegistryOwner? = ViewTreeSavedStateRegistryOwner.get(this)
