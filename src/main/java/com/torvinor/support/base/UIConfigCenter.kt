/*
 * Holds the colours as packed ARGB ints, each a mutable @JvmField that Java code reads and can
 * reassign directly.
 */
package com.torvinor.support.base

/** The colour set the SDK screens draw with. */
object UIConfigCenter {
    object Colors {
        /**
         * Literals from 0x80000000 up are Longs in Kotlin, and toInt() keeps their low 32 bits, so
         * opaque 0xFF222222 becomes a negative Int.
         */
        @JvmField var TITLE_TEXT = 0xFF222222.toInt()
        @JvmField var SUBTITLE_TEXT = 0xFF666666.toInt()
        @JvmField var BODY_TEXT = 0xFF444444.toInt()
        @JvmField var CIPHER_TEXT = 0xFF999999.toInt()
        @JvmField var WARNING_TEXT = 0xFFE0453A.toInt()
        @JvmField var AMOUNT_TEXT = 0xFFF08A24.toInt()
        @JvmField var TEXT_INTERACT = 0xFF2E7CF6.toInt()
        @JvmField var TEXT_INTERACT_DEFAULT = 0xFF2E7CF6.toInt()
        @JvmField var TEXT_INTERACT_PRESS = 0xFF1A56B0.toInt()
        @JvmField var BTN_TEXT_PRIMARY = 0xFFFFFFFF.toInt()
        @JvmField var BTN_TEXT_SECONDARY = 0xFF333333.toInt()
        @JvmField var VERTICAL_LINE = 0xFFDDDDDD.toInt()
        @JvmField var LIST_STROKE = 0xFFE5E5E5.toInt()
        @JvmField var TAG_BG = 0xFFFFF1E0.toInt()
        @JvmField var MODULE_FILL = 0xFFF5F5F5.toInt()
        /**
         * An alpha of 0x99 (153 of 255) makes this black at 60% opacity.
         */
        @JvmField var DIM_BACKGROUND = 0x99000000.toInt()
    }
}
