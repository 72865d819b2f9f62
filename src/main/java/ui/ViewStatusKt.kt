/*
 * Extension helpers that tie a StatusTarget's status changes and click handling to views.
 */
package ui

import android.view.View
import extensions.onClick
import status.StatusTarget

/**
 * 从数据驱动层面，绑定按钮点击能力
 */
fun StatusTarget.bindClickAdapter() {
    setClickAdapter(object : StatusTarget.ClickAdapter {
        override fun bindClick(view: View, clickListener: View.OnClickListener) {
            view.onClick {
                clickListener.onClick(view)
            }
        }
    })
}

/**
 * 从数据驱动层面，绑定目标控件的隐藏于显示，返回需要反订阅的 interface；
 */
fun StatusTarget.bindVisibility(targetView: View, vararg status: String): StatusTarget.StatusListener {
    val listener = StatusTarget.StatusListener {
        // A status outside the given list hides the view with INVISIBLE, so it keeps its layout
        // space. If no statuses are passed, every status hides the view.
        targetView.visibility = if (status.contains(it)) View.VISIBLE else View.INVISIBLE
    }
    addStatusListener(listener = listener)
    return listener
}

fun StatusTarget.bindStatus(
    status: String,
    delay: Int = 0,
    callback: View.() -> Unit
) {
    // delay defaults to 0. The callback runs with a View as its receiver.
    observeStatus(
        status = status,
        delay = delay,
        callback = callback
    )
}
