/*
 * Holds one process-wide String, starting empty, behind get and set methods that a set m__m
 * director can take over.
 */
package app.config

import com.landaren.hotfix.runtime.patch.RuntimeDirector

object StringStore {

    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmField
    var value: String = ""

    fun getValue(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-225cabe0", 0)) {
            return runtimeDirector.invocationDispatch("-225cabe0", 0, this) as String
        }

        return this.value
    }

    fun setValue(value: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-225cabe0", 1)) {
            runtimeDirector.invocationDispatch("-225cabe0", 1, this, value)
            return
        }

        this.value = value
    }
}
