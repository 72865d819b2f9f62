package com.landaren.platform.utilities.permissions

/**
 * The outcome of a permission request. As the (Boolean) -> Unit answer of
 * ILaunchModuleInternal.requestPermissionV2ForNative, a grant calls onPermissionGranted and a
 * refusal onPermissionDenied.
 */
interface IRequestPermissionV2ResultCallback : (Boolean) -> Unit {

    fun onPermissionGranted()

    fun onPermissionDenied()

    fun onPermissionRejectRequest()

    fun onFailure()

    override fun invoke(granted: Boolean) {
        if (granted) onPermissionGranted() else onPermissionDenied()
    }
}
