/*
 * Process-wide singleton holding one mutable string, pValue, whose getter and setter each consult
 * runtimeDirector first, by indices 0 and 1, and otherwise read or write the backing field.
 */
package app.ui2

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object StringHolder {
    //////////////////////////////////////////////////Runtime Director//////////////////////////start
    var runtimeDirector: RuntimeDirector? = null
    //////////////////////////////////////////////////Runtime Director//////////////////////////end

    var pValue: String = ""
        get() {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-225cabe0", 0)) {
                return director.invocationDispatch(
                    "-225cabe0", 0,
                    this, *EmptyArgs.EMPTY
                ) as String
            }


            // Returns the initial value until the setter runs; nothing here keeps it beyond the
            // process.
            return field
        }
        set(value) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-225cabe0", 1)) {
                director.invocationDispatch(
                    "-225cabe0", 1,
                    this, value
                )
                return
            }


            field = value
        }
}
