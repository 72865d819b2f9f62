/*
 * Three modes, each carrying an integer code from 1 to 3.
 */
package com.landaren.astrolabe.core

public enum class Mode(val value: Int) {
    RELEASE(1),
    EXP(2),
    DEV(3);
}
