/*
 * Maps three quality levels, low to high, to the integers 1 to 3.
 */
package com.torvinor.module.voice.api

public enum class VOXQualityLevel(public val value: Int) {
    LOW(1),
    MEDIUM(2),
    HIGH(3)
}
