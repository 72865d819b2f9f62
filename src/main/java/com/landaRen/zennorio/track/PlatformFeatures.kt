package com.landaren.zennorio.track

import androidx.annotation.Keep

/**
 * Device capabilities sent with every track record: CPU hardware name, core count, top CPU
 * frequency, GPU renderer and the free ROM space the main activity measured.
 */
@Keep
data class PlatformFeatures(
    val hardware: String,
    val cpu_core_count: Int,
    val max_cpu_freq: Int,
    val gpu_renderer: String,
    val rom_free: Long
)
