package com.landaren.gamecloud.playcenter.third

import java.util.LinkedList

/**
 * A sliding window of the last [length] good or bad sample points of one check (bad network, bad
 * performance). A tip is due once the window is full and the share of bad points reaches the
 * given ratio.
 */
class PointCheckQueue(private val length: Int, val tag: String) {

    enum class PointHandle {
        GOOD,
        BAD,
    }

    private val points = LinkedList<PointHandle>()
    private var badCount = 0

    fun add(point: PointHandle) {
        points.addLast(point)
        if (point == PointHandle.BAD) badCount++
        // The oldest point leaves once the window is over its length.
        while (points.size > length) {
            if (points.removeFirst() == PointHandle.BAD) badCount--
        }
    }

    fun shouldTip(ratio: Float): Boolean {
        if (points.size < length) return false
        return badCount >= points.size * ratio
    }

    fun clear() {
        points.clear()
        badCount = 0
    }
}
