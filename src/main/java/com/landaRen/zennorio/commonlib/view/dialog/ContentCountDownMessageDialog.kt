/*
 * Builds a non-cancelable, one-button message dialog whose text is refreshed once a second with
 * the seconds left. The constructor sets the starting text, attaching to a window starts the
 * ticker, and dismiss stops it, so closing early means onCountDownEnd never runs.
 */
package com.landaren.zennorio.commonlib.view.dialog

import android.app.Activity
import android.widget.TextView
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import com.landaRen.cloudgames.ys.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * A message dialog whose text counts seconds down: the content key is formatted with the seconds
 * left. The button runs onConfirmClick; when the count reaches 0 the dialog closes and
 * onCountDownEnd runs.
 */
class ContentCountDownMessageDialog(
    activity: Activity,
    private val seconds: Int,
    titleKey: String,
    private val contentKey: String,
    buttonKey: String,
    onConfirmClick: () -> Unit,
    private val onCountDownEnd: () -> Unit
) : MessageRemarkDialog(activity) {

    private var ticker: Disposable? = null

    init {
        title = LocaleManager.getText(titleKey)
        message = contentFor(seconds)
        confirmText = LocaleManager.getText(buttonKey)
        cancelVisible = false
        onConfirm = onConfirmClick
        setCancelable(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Disposing any earlier ticker stops a second attach from running two countdowns at once.
        ticker?.dispose()
        // interval emits 0, 1, 2… starting after one second, and take stops after seconds ticks,
        // so with seconds = 5 the text reads 4, 3, 2, 1, 0 and then completion fires.
        ticker = Observable.interval(1L, 1L, TimeUnit.SECONDS)
            .take(seconds.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tick ->
                findViewById<TextView>(R.id.tv_message)?.text = contentFor(seconds - tick.toInt() - 1)
            }, { }, {
                // This check keeps onCountDownEnd from running for a dialog that is already
                // closed.
                if (isShowing) {
                    dismiss()
                    onCountDownEnd()
                }
            })
    }

    override fun dismiss() {
        ticker?.dispose()
        super.dismiss()
    }

    private fun contentFor(left: Int): String = LocaleManager.format(contentKey, left)
}
