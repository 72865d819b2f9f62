/*
 * Two priority levels, with HIGH encoded as 0 and NORMAL as 1.
 */
package com.landaren.astrolabe.shenhe

public enum class Priority(val value: Int) {
    HIGH(0),
    NORMAL(1);
}
