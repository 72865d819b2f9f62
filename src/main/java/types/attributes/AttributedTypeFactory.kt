/*
 * Declares a factory that builds an AttributedType from the given Attributes.
 */
package types.attributes

import attributes.Attributes

interface AttributedTypeFactory {
    fun create(attributes: Attributes): AttributedType
}
