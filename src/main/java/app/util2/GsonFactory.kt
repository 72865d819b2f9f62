/*
 * Builds a new default Gson on each invoke; JsonHelper passes it to lazy so only one is made.
 */
package app.util2

import com.google.gson.Gson

object GsonFactory : () -> Gson {
    override fun invoke(): Gson = Gson()
}
