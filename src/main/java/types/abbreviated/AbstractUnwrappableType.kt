package types.abbreviated

import annotations.Annotated
import checker.KotlinTypeRefiner
import checker.TypeEqualityChecker
import model.TypeModel
import scopes.MemberScope

/**
 * Base of the types that can be unwrapped; defines equality and a cached hash code.
 */
abstract class AbstractUnwrappableType : Annotated, TypeModel {
    /**
     * Unwrapped form of this type.
     */
    abstract fun unwrap(): UnwrappedType

    /**
     * Type constructor.
     */
    abstract fun getConstructor(): TypeConstructor

    /**
     * Generic type arguments of current type.
     */
    abstract fun getArguments(): List<TypeProjection>

    /**
     * Whether this type is marked nullable.
     */
    abstract fun isMarkedNullable(): Boolean

    abstract fun refineType(kotlinTypeRefiner: KotlinTypeRefiner): AbstractUnwrappableType

    /**
     * Type scope.
     */
    abstract fun getMemberScope(): MemberScope

    /**
     * A value of 0 means the hash is not yet computed. A real hash of 0 is therefore recomputed on
     * every call.
     */
    @JvmField
    var hashCodeCache: Int = 0

    fun computeHashCode(): Int {
        if (RecursionDetector.isComputing(this)) {
            // Inside a recursive computation fall back to the identity hash code.
            return super.hashCode()
        }
        // For example, a constructor hash of 7, an arguments hash of 3 and a nullable type give
        // (7*31+3)*31+1 = 6821.
        return ((getConstructor().hashCode() * 31 + getArguments().hashCode()) * 31 +
                if (isMarkedNullable()) 1 else 0)
    }

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AbstractUnwrappableType) return false

        // Differing nullability returns false before the full type comparison runs.
        if (isMarkedNullable() != other.isMarkedNullable()) return false

        return TypeEqualityChecker.areEqualTypes(this.unwrap(), other.unwrap())
    }

    final override fun hashCode(): Int {
        var hash = hashCodeCache

        if (hash != 0) return hash
        hashCodeCache = computeHashCode()

        return hashCodeCache
    }
}
