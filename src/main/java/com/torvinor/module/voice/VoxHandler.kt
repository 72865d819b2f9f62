package com.torvinor.module.voice

fun String?.toIntOrDefault(default: Int = 0): Int {
    return this?.toIntOrNull() ?: default
}

fun String?.toDoubleDefault(default: Double = 0.0): Double {
    return this?.toDoubleOrNull() ?: default
}

/**
 * "true" 或大于0的整数视为 true
 */
fun String?.toBooleanInner(): Boolean {
    val boolean = this.toBoolean()
    // "true" matches case-insensitively. Null, "0", negatives and non-numeric text give false.
    return boolean || (toIntOrDefault(0) > 0)
}
