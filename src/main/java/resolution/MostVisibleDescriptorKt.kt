/*
 * Picks one descriptor out of a non-empty collection by comparing their visibilities.
 */
package resolution

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import lh.p_2

internal fun selectMostVisible(descriptors: Collection<CallableMemberDescriptor>): CallableMemberDescriptor {
    // The comparison result is null if visibilities are incomparable.
    assert(!descriptors.isEmpty())
    var descriptor: CallableMemberDescriptor? = null
    for (nextDescriptor in descriptors) {
        // The first element is taken at the start, and a later one replaces it only when p_2.d on
        // the two visibilities returns a negative number; a null or non-negative result keeps the
        // current pick.
        if (descriptor == null || p_2.d(descriptor.visibility, nextDescriptor.visibility).let { it != null && it < 0 }) {
            descriptor = nextDescriptor
        }
    }
    return descriptor!!
}
