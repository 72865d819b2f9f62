package callback

/**
 * Told once whether the streaming SDK finished its launch-time initialisation.
 */
interface SdkInitCallback {
    fun onSuccess()
    fun onFailure()
}
