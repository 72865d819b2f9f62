/*
 * Two expiry strategies, with NONE encoded as 0 and EXPIRED as 1.
 */
package com.landaren.astrolabe.shenhe

public enum class ExpiredStrategy(val value: Int) {
    NONE(0),
    EXPIRED(1);
}
