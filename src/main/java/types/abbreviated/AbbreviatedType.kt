/*
 * Pairs an expanded SimpleType, exposed as both getDelegate() and expandedType, with the
 * abbreviation it was written as. Every change builds a new AbbreviatedType rather than altering
 * this one. Nullability changes and refinement apply to both types, while annotation changes touch
 * only the delegate. replaceNullability, replaceAnnotations and refine simply forward to
 * withNullability, withAnnotations and refineType.
 */
package types.abbreviated

import annotations.Annotations
import checker.KotlinTypeRefiner

/**
 * Simple type that carries its [abbreviation] next to the delegate (expanded) type.
 */
class AbbreviatedType(
        private val delegate: SimpleType,
        val abbreviation: SimpleType) : DelegatingSimpleType() {
    override fun getDelegate(): SimpleType = delegate

    val expandedType: SimpleType get() = getDelegate()

    /**
     * The abbreviation is kept unchanged even when the new delegate differs from the old one.
     */
    override fun replaceDelegate(delegate: SimpleType): AbbreviatedType {
        return AbbreviatedType(
                delegate,
                abbreviation
        )
    }

    override fun replaceNullability(newNullability: Boolean): SimpleType = withNullability(newNullability)

    override fun replaceAnnotations(newAnnotations: Annotations): SimpleType = withAnnotations(newAnnotations)

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): UnwrappedType = refineType(kotlinTypeRefiner)

    override fun withNullability(newNullability: Boolean): AbbreviatedType {
        return AbbreviatedType(getDelegate().replaceNullability(newNullability), abbreviation.replaceNullability(newNullability))
    }

    /**
     * The casts require the refiner to return a SimpleType for each SimpleType input; any other
     * result throws ClassCastException.
     */
    override fun refineType(kotlinTypeRefiner: KotlinTypeRefiner): AbbreviatedType {
        return AbbreviatedType(
                kotlinTypeRefiner.refineType(getDelegate()) as SimpleType,
                kotlinTypeRefiner.refineType(abbreviation) as SimpleType
        )
    }

    override fun withAnnotations(newAnnotations: Annotations): AbbreviatedType =
            AbbreviatedType(
                    getDelegate().replaceAnnotations(newAnnotations),
                    abbreviation
            )
}
