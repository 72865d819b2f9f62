/*
 * Base plugin keeping the default whitelist answer and an empty init.
 */
package app.plugin2

import android.content.Context

abstract class AbstractPlugin : Plugin {
    override fun isWhiteListEnable(): Boolean {
        return super.isWhiteListEnable()
    }

    override fun init(context: Context) {

    }
}
