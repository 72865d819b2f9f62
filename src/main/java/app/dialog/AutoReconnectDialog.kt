/*
 * Shows a dialog that cannot be cancelled, with a spinning icon, a title and a countdown that
 * ticks once a second and dismisses the dialog when it runs out. onCreate sets the layout and
 * starts a 20-second countdown. Calling startCountdown again restarts it, and onDetachedFromWindow
 * removes the pending tick. Each method first offers the call to a RuntimeDirector held in m__m;
 * when isRedirect is true for its key and index, invocationDispatch handles the call and the body
 * is skipped.
 */
package app.dialog

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.animation.SpinAnimation
import app.dialog2.ImmersiveContainer
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.language.LocaleManager
import app.log.Logger
import app.sdk.R
import app.util4.AppUtils.getMainHandler
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AutoReconnectDialog(activity: AppCompatActivity, private val mReconnectTimes: Int) : ImmersiveContainer(activity) {

    /**
     * Ticks counted by the current countdown. startCountdown resets it and the runnable advances
     * it.
     */
    private var elapsedSeconds = 0
    private val hostActivity: AppCompatActivity = activity
    /**
     * The single pending tick, kept so that a restart or a detach can remove it from the main
     * handler.
     */
    private var countDownRunnable: Runnable? = null

    fun startCountdown(reconnectCount: Int, second: Int) {
        m__m?.let {
            if (it.isRedirect("412b4ef7", 0)) {
                it.invocationDispatch("412b4ef7", 0, this, reconnectCount, second)
                return
            }
        }
        val spinImageView = findViewById<ImageView>(R.id.reconnectProgress)
        spinImageView!!.startAnimation(SpinAnimation(hostActivity, 3000))
        when {
            // A negative count selects the plain notice. Any other count formats the title with
            // the attempt number and mReconnectTimes, for example 2 and 3.
            reconnectCount < 0 -> findViewById<TextView>(R.id.titleTv)!!.text =LocaleManager.getText("play_center_reconnect_notice")
            else -> findViewById<TextView>(R.id.titleTv)!!.text =LocaleManager.format("play_center_auto_reconnect", reconnectCount, mReconnectTimes)
        }
        elapsedSeconds = 0
        // Removing the old runnable first keeps a restart from leaving two chains that both count
        // down and both dismiss.
        countDownRunnable?.let {
            getMainHandler().removeCallbacks(it)
        }
        countDownRunnable = object : Runnable {
            override fun run() {
                m__m?.let {
                    if (it.isRedirect("-3ea3c8b3", 0)) {
                        it.invocationDispatch("-3ea3c8b3", 0, this, *EmptyArgs.EMPTY)
                        return
                    }
                }
                // With second = 20, the first run shows 20s at once and later runs show 19s down
                // to 1s, one second apart. The run about 20 seconds in dismisses the dialog. With
                // second = 0, the first run dismisses.
                if (elapsedSeconds < second) {
                    try {
                        findViewById<TextView>(R.id.countDownTimer)!!.text = "${second - elapsedSeconds}s"
                    } catch (e: Exception) {
                        Logger.debug("setText FATA ", e)
                    }
                    elapsedSeconds++
                    getMainHandler().postDelayed(this, 1000)
                } else {
                    dismiss()
                }
            }
        }
        getMainHandler().post(countDownRunnable!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        m__m?.let {
            if (it.isRedirect("412b4ef7", 2)) {
                it.invocationDispatch("412b4ef7", 2, this, savedInstanceState)
                return
            }
        }
        super.onCreate(savedInstanceState)

        // The layout must be set before startCountdown, because its non-null lookups of the title
        // and progress views throw if they are missing.
        setContentView(R.layout.dialog_auto_reconnect)
        setCancelable(false)
        startCountdown(1, 20)
    }

    override fun onDetachedFromWindow() {
        m__m?.let {
            if (it.isRedirect("412b4ef7", 1)) {
                it.invocationDispatch("412b4ef7", 1, this, *EmptyArgs.EMPTY)
                return
            }
        }
        // Without this, the runnable would keep reposting itself and would call dismiss after the
        // dialog has left the window.
        countDownRunnable?.let {
            getMainHandler().removeCallbacks(it)
        }
        super.onDetachedFromWindow()
    }

    /**
     * 全局运行指导，info:[RuntimeDirector]
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
