/*
 * Declares what a notice picture popup view provides: init stores the link, ids and callbacks,
 * createContentView builds the layout, and imageView() returns its picture.
 */
package com.torvinor.module.notice.view

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

interface INoticePicView {

    fun init(
            url: String,
            uniwebview: String,
            id: Int,
            mode: Int,
            pos: Int = 0,
            onLoadResult: (Boolean) -> Unit,
            closeListener: (Boolean) -> Unit
    )

    fun imageView(): ImageView

    fun createContentView(): View

    /**
     * The default body does nothing, so implementers may leave it out.
     */
    fun startTimer(){

    }

    /**
     * 返回键是否接受
     */
    fun onBackPressed(): Boolean

    /**
     * 点击区域外是否dismiss弹窗
     */
    fun onTouchEvent(event: MotionEvent): Boolean

    fun showSafeInsetHeight(insetHeight: Int)
}
