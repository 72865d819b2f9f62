/*
 * Visitor that maps descriptors of the given container to e_2 instances. j always wraps the
 * descriptor in j_2. k picks one of six classes by the result of N() and by how many of L() and
 * O() are non-null.
 */
package app.reflect

import app.reflect.e_2
import app.reflect.j_2
import app.reflect.k_2
import app.reflect.l_2
import app.reflect.m_2
import app.reflect.p_2
import app.reflect.q_2
import app.reflect.r_2
import app.reflect.z_2
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl

internal open class DescriptorAccessors(
    private val container: KDeclarationContainerImpl
) : oh.l_2<e_2<*>, Unit>() {

    override fun j(descriptor: kotlin.reflect.jvm.internal.impl.descriptors.c_2, data: Unit): e_2<*> =
        j_2(container, descriptor)

    override fun k(descriptor: lh.j0_2, data: Unit): e_2<*> {
        val isGetter = descriptor.L() != null
        val isSetter = descriptor.O() != null
        // For example, L() non-null and O() null gives a count of 1, so N() true yields l_2 and
        // N() false yields q_2.
        val parameterCount = (if (isGetter) 1 else 0) + (if (isSetter) 1 else 0)

        if (descriptor.N()) {
            when (parameterCount) {
                0 -> return k_2(container, descriptor)
                1 -> return l_2(container, descriptor)
                2 -> return m_2(container, descriptor)
            }
        } else {
            when (parameterCount) {
                0 -> return p_2(container, descriptor)
                1 -> return q_2(container, descriptor)
                2 -> return r_2(container, descriptor)
            }
        }

        throw z_2("Unsupported property: $descriptor")
    }
}
