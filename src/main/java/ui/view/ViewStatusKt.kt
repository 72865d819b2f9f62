/*
 * Adds StatusLayout helpers. One routes click bindings through setOnClick, one hides a target view
 * while the status is in a given set, and one forwards bindStatus callbacks.
 */
package ui.view

import android.view.View
import extension.setOnClick
import status.StatusLayout

fun StatusLayout.bindClickAdapter() {
    clickAdapter = object : StatusLayout.ClickAdapter {
        override fun bindClick(v: View, clickListener: View.OnClickListener) {
            v.setOnClick {
                // 绑定点击事件
                clickListener.onClick(v)
            }
        }
    }
}


fun StatusLayout.bindStatusVisibility(
    targetView: View, vararg status: String
): StatusLayout.StatusChangeListener {
    // INVISIBLE keeps the view's layout space. With no status arguments, the view is always set
    // visible.
    val l = StatusLayout.StatusChangeListener { preStatus: String ->
        targetView.visibility = if (status.contains(preStatus)) View.INVISIBLE else View.VISIBLE
    }
    addListener(l)
    return l
}
fun StatusLayout.observeStatus(status: String, index: Int = 0, callback: (View) -> Unit) {
    this.bindStatus(status, index) { v ->
        callback(v)
    }
}
