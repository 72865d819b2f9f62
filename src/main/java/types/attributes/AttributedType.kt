/*
 * Declares a TypeBase that also exposes its Attributes as a property.
 */
package types.attributes

import attributes.Attributes
import base.TypeBase

interface AttributedType : TypeBase {
    val attributes: Attributes
}
