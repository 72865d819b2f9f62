/*
 * Finds a module's anchor through a provider stored under anchorProviderKey.
 */
package resolution

import lh.x_2
import lh.y_2

internal val anchorProviderKey = x_2<ResolutionAnchorProvider>("ResolutionAnchorProvider")

/**
 * Null when B0 returns null or the provider returns null.
 */
internal fun y_2.findAnchor(): y_2? = (B0(anchorProviderKey))?.provideAnchor(this)
