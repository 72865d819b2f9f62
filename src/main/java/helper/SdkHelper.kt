package helper

import android.view.ViewGroup
import ui.magnet.MagnetViewHelper

/**
 * The queue's floating-view helper that SdkHolder keeps while a queue runs: it is queuing from
 * build until cancel, and updateFloatingView hands its view holder to the caller.
 */
class SdkHelper private constructor(private val viewHelper: MagnetViewHelper?) {

    private var queuing = true

    /** Ready once it has a floating view; SdkHolder then makes the cache at once. */
    val isReady: Boolean
        get() = viewHelper != null

    fun isQueuing(): Boolean = queuing

    /** Ends the queue and takes the floating view off its window. */
    fun cancel() {
        queuing = false
        viewHelper?.getMagnetView()?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    fun updateFloatingView(update: (MagnetViewHelper) -> Unit) {
        viewHelper?.let(update)
    }

    internal fun floatingView() = viewHelper?.getMagnetView()

    internal fun viewHelper() = viewHelper

    class Builder {
        var viewHelper: MagnetViewHelper? = null

        fun build(): SdkHelper = SdkHelper(viewHelper)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
