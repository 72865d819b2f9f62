/*
 * Game commands arrive as strings and are split into a module path and a function name by matching
 * the keys of ModulesManager.dispatchers(). Calls without a return value first pass through the
 * invoke interceptors from ComboInternal. Calls with a return value skip the interceptors and
 * answer with a JSON error string when nothing handles them. Lifecycle callbacks go out to the
 * modules that implement IAndroidLifecycle, and six of them then publish an ActivityStatus through
 * LifecycleManager, in that order.
 */
package com.landaren.torvinor

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAndroidLifecycle

/**
 * The entry that the game side calls. A command "<module>_<func>" goes to the dispatcher of
 * <module> with <func>; "all_<func>" goes to the "all" dispatcher, which hands it on to every
 * module. The game activity's lifecycle is passed on to the modules.
 */
object ComboForUnity {

    @JvmStatic
    fun invoke(funcName: String?, params: String?, callbackId: Int) {
        // A null name, or one with no underscore or an empty prefix, ends the call silently,
        // before any interceptor sees it.
        val (module, func) = split(funcName) ?: return
        // any stops at the first interceptor that returns true, so later interceptors are not
        // asked and no dispatcher runs. funcName is non-null here because split returned a pair.
        if (ComboInternal.invokeInterceptors().any { it.intercept(funcName!!, params, callbackId) }) return
        // A path with no registered dispatcher, which the fallback in split can produce, is
        // dropped without notice.
        ModulesManager.dispatchers()[module]?.invoke(func, params, callbackId)
    }

    @JvmStatic
    fun invokeReturn(funcName: String?, params: String?): String {
        val (module, func) = split(funcName) ?: return noSuchMethod(funcName)
        // No interceptors are asked here, and an unknown module or a null answer gives the same
        // error JSON.
        return ModulesManager.dispatchers()[module]?.invokeReturn(func, params) ?: noSuchMethod(funcName)
    }

    /** A module's path may hold an underscore itself ("user_agreement"): the longest known path wins. */
    private fun split(funcName: String?): Pair<String, String>? {
        if (funcName == null) return null
        // Example: with keys user and user_agreement, user_agreement_show matches both and the
        // longer wins, giving (user_agreement, show). pay_buy with no pay key falls back to the
        // text before the first underscore, giving (pay, buy).
        val path = ModulesManager.dispatchers().keys.filter { funcName.startsWith(it + "_") }.maxByOrNull { it.length }
            ?: funcName.substringBefore('_', "").takeIf { it.isNotEmpty() }
            ?: return null
        return Pair(path, funcName.substring(path.length + 1))
    }

    private fun noSuchMethod(funcName: String?) = "{\"ret\":\"-10\",\"msg\":\"no such method: $funcName found in combo.\"}"

    /**
     * The modules are filtered on each call, so modules added after start-up are reached too.
     */
    private fun lifecycles() = ModulesManager.comboModules().filterIsInstance<IAndroidLifecycle>()

    @JvmStatic
    fun onStart() {
        lifecycles().forEach { it.onStart() }
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_START)
    }

    @JvmStatic
    fun onResume() {
        lifecycles().forEach { it.onResume() }
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_RESUME)
    }

    @JvmStatic
    fun onRestart() {
        lifecycles().forEach { it.onRestart() }
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_RESTART)
    }

    @JvmStatic
    fun onPause() {
        lifecycles().forEach { it.onPause() }
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_PAUSE)
    }

    @JvmStatic
    fun onStop() {
        lifecycles().forEach { it.onStop() }
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_STOP)
    }

    @JvmStatic
    fun onDestroy() {
        lifecycles().forEach { it.onDestroy() }
        LifecycleManager.notifyActivityStatus(ActivityStatus.ON_DESTROY)
    }

    @JvmStatic
    fun onNewIntent(intent: Intent) {
        lifecycles().forEach { it.onNewIntent(intent) }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        lifecycles().forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    @JvmStatic
    fun onAttachedToWindow() {
        lifecycles().forEach { it.onAttachedToWindow() }
    }

    @JvmStatic
    fun onDetachedFromWindow() {
        lifecycles().forEach { it.onDetachedFromWindow() }
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A result that carries no intent is not passed on, so modules never receive a null
        // intent.
        if (intent == null) return
        lifecycles().forEach { it.onActivityResult(requestCode, resultCode, intent) }
    }

    @JvmStatic
    fun onBackPressed() {
        lifecycles().forEach { it.onBackPressed() }
    }

    @JvmStatic
    fun onConfigurationChanged(newConfig: Configuration) {
        lifecycles().forEach { it.onConfigurationChanged(newConfig) }
    }

    @JvmStatic
    fun onSaveInstanceState(outState: Bundle) {
        lifecycles().forEach { it.onSaveInstanceState(outState) }
    }
}
