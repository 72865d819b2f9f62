/*
 * Mutable data class holding four float margins, each defaulting to zero, with toString, hashCode
 * and equals written out by hand. Each of these three methods first checks the companion
 * RuntimeDirector under this class key with indices 13 to 15 and dispatches through it when
 * redirected.
 */
package ui.widget

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

data class BorderMargin(
    var top: Float = 0.toFloat(),
    var left: Float = 0.toFloat(),
    var bottom: Float = 0.toFloat(),
    var right: Float = 0.toFloat()
) {

    override fun toString(): String {
        return if (m__m != null && m__m!!.isRedirect("-2ce7f4ca", 13)) m__m!!.invocationDispatch(
            "-2ce7f4ca",
            13,
            this,
            *EmptyArgs.EMPTY
        ) as String else "BorderMargin(t=$top, l=$left, b=$bottom, r=$right)"
    }

    override fun hashCode(): Int {
        // Fields are combined with the multiplier 31 in the order top, left, bottom, right.
        return if (m__m != null && m__m!!.isRedirect("-2ce7f4ca", 14)) m__m!!.invocationDispatch(
            "-2ce7f4ca",
            14,
            this,
            *EmptyArgs.EMPTY
        ) as Int else ((top.hashCode() * 31 + left.hashCode()) * 31 + bottom.hashCode()) * 31 + right.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (m__m != null && m__m!!.isRedirect("-2ce7f4ca", 15)) {
            return m__m!!.invocationDispatch("-2ce7f4ca", 15, this, other) as Boolean
        }

        if (this === other) {
            return true
        } else if (other is BorderMargin) {
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which
            // keeps equals consistent with Float.hashCode.
            if (java.lang.Float.compare(top, other.top) == 0 && java.lang.Float.compare(
                    left,
                    other.left
                ) == 0 && java.lang.Float.compare(bottom, other.bottom) == 0 && java.lang.Float.compare(
                    right,
                    other.right
                ) == 0
            ) return true
        }

        return false
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
