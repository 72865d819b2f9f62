/*
 * Handles a link delivered through its launching intent. The activity reports the link's text, and
 * if the link passes AuthLoginManager's check, it forwards three of the link's query parameters as
 * an in-process broadcast with a second report. It then closes at once, so it never presents its
 * own screen on the non-redirected path.
 */
package com.landaRen.sdk.platform

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.torvinor.support.base.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.landaren.hotfix.runtime.patch.EmptyArgs

class SchemeActivity : Activity() {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    private fun handleSchema() {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(1)) {
                runtime.invocationDispatch(1, this, EmptyArgs.EMPTY)
                return
            }
        }

        intent.data?.let {

            val authLoginManager = AuthLoginManager
            // Links that fail isValidAuthLink are dropped with no broadcast and no second report.
            if (authLoginManager.isValidAuthLink(it)) {

                // Missing query parameters become null extras. The broadcast goes through
                // LocalBroadcastManager, so only receivers registered in this process get it.
                Intent(authLoginManager.AUTH_BROADCAST_ACTION).apply {
                    putExtra("result_code", it.getQueryParameter("result_code"))
                    putExtra("ticket", it.getQueryParameter("ticket"))
                    putExtra("nick_name", it.getQueryParameter("nick_name"))
                    LocalBroadcastManager.getInstance(application).sendBroadcast(this)
                }

                KibanaDataReport.instance.report(
                    hashMapOf(
                        "module" to "auth_login",
                        "function" to "handle_schema",
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(0)) {
                runtime.invocationDispatch(0, this, arrayOf(savedInstanceState))
                return
            }
        }

        super.onCreate(savedInstanceState)
        // With no safe call after toString, a missing intent or URI is still reported, with a null
        // msg.
        intent?.data?.toString().let {
            KibanaDataReport.instance.report(
                hashMapOf(
                    "module" to "auth_login",
                    "function" to "back_game_scheme",
                    "msg" to it
                )
            )
        }


        if (intent != null) {
            handleSchema()
        }
        // On the non-redirected path, finish runs whether or not the link was valid.
        finish()
    }
}
