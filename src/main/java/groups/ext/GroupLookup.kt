/*
 * Adds name lookup to any GroupContainer and throws UnsupportedOperationException unless the
 * container also implements NamedGroups.
 */
package groups.ext

import core.SinceVersion
import groups.Group2
import groups.GroupContainer
import groups.NamedGroups

@SinceVersion("1.2")
fun GroupContainer.findGroupByName(name: String): Group2? {
    return (this as? NamedGroups
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform."))
        .get(name)
}
