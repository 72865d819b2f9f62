/*
 * Clicks only when a touch lifts inside the view: each up event reaches the base ImageView as a
 * cancel, and the bounds check decides whether to click.
 */
package com.torvinor.module.notice.view

import android.content.Context
import android.view.MotionEvent
import android.widget.ImageView

class PicImageView(context: Context) : ImageView(context) {
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            // The base class sees a cancel, so it clears its pressed state without clicking.
            val cancel = MotionEvent.obtain(event)
            cancel.action = MotionEvent.ACTION_CANCEL
            super.onTouchEvent(cancel)
            cancel.recycle()
            // 只有在控件范围内弹起时才触发点击事件
            if (event.x > 0 && event.x < width
                    && event.y > 0 && event.y < height) {
                performClick()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
