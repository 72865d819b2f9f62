package abtest

/**
 * Told once a background fetch of the experiment list has ended, with whether it succeeded.
 */
fun interface ExpFetchListener {
    fun onResult(isSuccess: Boolean)
}
