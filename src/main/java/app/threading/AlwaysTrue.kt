/*
 * Singleton predicate that answers true with no argument and for any single argument.
 */
package app.threading

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object AlwaysTrue : () -> Boolean, (Any) -> Boolean {
    override fun invoke(ignored: Any): Boolean {
        return true
    }

    override fun invoke() = true
}
