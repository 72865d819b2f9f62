package app.ext

import android.app.Activity

/**
 * Size of the screen the activity shows on, in pixels.
 */
fun Activity.screenWidth(): Int = resources.displayMetrics.widthPixels

fun Activity.screenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * The shorter screen side, whatever the orientation.
 */
fun Activity.minScreenSide(): Int = minOf(screenWidth(), screenHeight())

/**
 * "widthxheight", e.g. "2400x1080"; keys the home background cached for this size.
 */
fun Activity.screenResolution(): String = "${screenWidth()}x${screenHeight()}"

/**
 * Size of the activity's window (its decor view once laid out, else the screen).
 */
fun Activity.windowWidth(): Int = window.decorView.width.takeIf { it > 0 } ?: screenWidth()

fun Activity.windowHeight(): Int = window.decorView.height.takeIf { it > 0 } ?: screenHeight()
