package com.torvinor.framework.base

/** The result of a call one module made to another (ModuleCallbackManager). */
interface ModuleCallback {
    fun onResult(result: String?)
}
