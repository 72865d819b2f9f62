package com.torvinor.support.basewebview

import android.webkit.WebView

/**
 * Told each loading progress (0..100) of the page in a web view.
 */
fun interface ProgressCallback {

    fun onProgressChanged(view: WebView?, progress: Int)
}
