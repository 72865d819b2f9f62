/*
 * Turns the four outcomes of a platform permission request into one Boolean callback. Only a
 * granted permission passes true; denial, a rejected request and failure all pass false.
 */
package com.torvinor.module.voice

import com.landaren.platform.utilities.permissions.IRequestPermissionV2ResultCallback

internal class AudioPermissionCnCallback(
    private val resultCallback: (Boolean) -> Unit
) : IRequestPermissionV2ResultCallback {

    override fun onPermissionGranted() {
        resultCallback(true)
    }

    override fun onPermissionDenied() {
        resultCallback(false)
    }

    override fun onPermissionRejectRequest() {
        resultCallback(false)
    }

    override fun onFailure() {
        resultCallback(false)
    }
}
