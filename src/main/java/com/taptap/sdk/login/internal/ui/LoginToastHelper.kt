/*
 * Shows a short toast built from a custom inflated layout whose text view holds the message,
 * placed near the top centre of the screen.
 */
package com.taptap.sdk.login.internal.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.didiglobal.booster.instrument.ShadowToast
import com.taptap.sdk.kit.internal.utils.getDip
import com.taptap.sdk.login.R

object LoginToastHelper {
  fun showToast(context: Context, message: String) {
    val toast = Toast(context)
    val view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
    val tv = view.findViewById<TextView>(R.id.tv_tap_toast)
    tv.text = message
    toast.view = view
    toast.duration = Toast.LENGTH_SHORT
    // The y offset of 50 goes through getDip, and the x offset stays 0, so the toast stays
    // horizontally centred.
    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 50.getDip())
    ShadowToast.show(toast)
  }
}
