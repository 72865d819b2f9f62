/*
 * Short-lived activity that reads a URL from the data of its launching intent, passes it to
 * NativePageRouter.openNativePage and then finishes. With no intent or a blank URL it finishes
 * without routing. Each method first asks runtimeDirector whether to take over the call, and
 * returns early when it does.
 */
package com.landaren.zennorio.ui

import android.os.Bundle
import app.log.Logger
import app.notch.NotchAdaptActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import router.NativePageRouter

class SchemaActivity : NotchAdaptActivity() {

    companion object {
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (runtimeDirector?.isRedirect(
                "-3cadf6e5",
                0
            ) == true
        ) { runtimeDirector?.invocationDispatch("-3cadf6e5", 0, this, savedInstanceState); return }
        super.onCreate(savedInstanceState)

        Logger.debug("onCreate intent -> $intent")

        if (intent != null) {
            handleIntentUrl()
        } else {
            finish()
        }
    }

    fun handleIntentUrl() {
        if (runtimeDirector?.isRedirect(
                "-3cadf6e5",
                1
            ) == true
        ) { runtimeDirector?.invocationDispatch("-3cadf6e5", 1, this, EmptyArgs.EMPTY); return }
        // A null data Uri becomes an empty string, so the blank check below covers both a missing
        // URL and an empty one.
        val url = intent.data?.toString() ?: ""

        Logger.debug("url -> $url")

        if (url.isBlank()) {
            finish()
            return
        }

        NativePageRouter.openNativePage(this, url)
        // finish() runs after openNativePage returns, so this activity shows nothing of its own
        // and does not stay on the back stack.
        finish()

    }

}
