package ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.util4.AppUtils

/**
 * The play screen's launch cover: a full-screen black layer with a spinner that stays until the
 * first frame arrives. showWithTimeout also puts up a notice when the wait gets too long.
 */
class GameController(activity: Activity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val noticeView = TextView(activity).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        visibility = android.view.View.GONE
    }

    private var timeoutTask: Runnable? = null

    init {
        setCancelable(false)
        val column = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(ProgressBar(activity))
            addView(noticeView)
        }
        setContentView(FrameLayout(activity).apply {
            setBackgroundColor(Color.BLACK)
            addView(column, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        })
    }

    /**
     * Shows the cover; when it is still up after timeoutSeconds the notice text appears and
     * onTimeout runs with false (the cover itself did not fail).
     */
    fun showWithTimeout(timeoutSeconds: Long, notice: String, onTimeout: (Boolean) -> Unit) {
        show()
        cancelTimeout()
        val task = Runnable {
            if (isShowing) {
                noticeView.text = notice
                noticeView.visibility = android.view.View.VISIBLE
                onTimeout(false)
            }
        }
        timeoutTask = task
        AppUtils.getMainHandler().postDelayed(task, timeoutSeconds * 1000L)
    }

    override fun dismiss() {
        cancelTimeout()
        super.dismiss()
    }

    private fun cancelTimeout() {
        timeoutTask?.let { AppUtils.getMainHandler().removeCallbacks(it) }
        timeoutTask = null
    }
}
