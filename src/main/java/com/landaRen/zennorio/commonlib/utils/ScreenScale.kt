package com.landaren.zennorio.commonlib.utils

import android.app.Activity

/**
 * The pay panels are laid out for a landscape screen whose short side is this many dp.
 */
private const val DESIGN_SHORT_SIDE_DP = 360f

private fun Activity.shortSideDp(): Float {
    val metrics = resources.displayMetrics
    return minOf(metrics.widthPixels, metrics.heightPixels) / metrics.density
}

/**
 * True when the screen's short side is below the design size, so fixed dp sizes must shrink.
 */
fun Activity.isSmallScreen(): Boolean = shortSideDp() < DESIGN_SHORT_SIDE_DP

/**
 * Factor that scales design dp sizes to this screen, e.g. 0.9 for a 324 dp short side.
 */
fun Activity.getScaleRatio(): Float = shortSideDp() / DESIGN_SHORT_SIDE_DP
