/*
 * Receives the outcome of the notification permission request made by Hk4eTorviNorHolder, with one
 * method per outcome: failure, denial, grant and rejection of the request. Each method checks its
 * own redirect index, 0 to 3, on the shared m__m and dispatches there if it is set. Otherwise it
 * returns without doing anything, so an outcome only has an effect once a redirect is installed.
 */
package com.landaren.zennorio.combosdkholder.hk4e

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.permissions.IRequestPermissionV2ResultCallback
import com.landaren.hotfix.runtime.patch.EmptyArgs

class PermissionResultCallback : IRequestPermissionV2ResultCallback {
    override fun onFailure() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-4341bde8", 0)) {
            runtimeDirector.invocationDispatch("-4341bde8", 0, this, *EmptyArgs.EMPTY)
            return
        }
    }

    override fun onPermissionDenied() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-4341bde8", 1)) {
            runtimeDirector.invocationDispatch("-4341bde8", 1, this, *EmptyArgs.EMPTY)
            return
        }
    }

    override fun onPermissionGranted() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-4341bde8", 2)) {
            runtimeDirector.invocationDispatch("-4341bde8", 2, this, *EmptyArgs.EMPTY)
            return
        }
    }

    override fun onPermissionRejectRequest() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-4341bde8", 3)) {
            runtimeDirector.invocationDispatch("-4341bde8", 3, this, *EmptyArgs.EMPTY)
            return
        }
    }

    /**
     * Static, so one director covers every callback instance the holder creates per request.
     */
    companion object {
        // Hotfix hook: when set, calls may be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
