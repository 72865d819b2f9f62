/*
 * Plugin contract: key, optional value, Context init, whitelist off by default.
 */
package app.plugin2

import android.content.Context

interface Plugin {

    fun getKey(): String

    fun getValue(): String?

    fun isWhiteListEnable(): Boolean{
        return false
    }

    fun init(context: Context)
}
