package com.zennorio.scaffold

import androidx.annotation.Keep

/**
 * The app's runtime configuration, parsed by app.text.RuntimeConfigLoader from the bundled JSON
 * file. Every field has a default so that a file that leaves one out still parses.
 */
@Keep
data class RuntimeConfig(
    val appEnv: AppEnv = AppEnv(
        0, "", "", "", "", "", "", "", "", Announcement(), "", "", "", "", "", "",
        AppUpgrade(), CloudSdkPatchUpgrade(), ""
    ),
    val abtest: AbTest = AbTest(),
    val miHoYoSdkEnv: Int = 0,
    val enableDebugPanel: Boolean = false,
    val aidWhiteList: List<Long> = emptyList(),
    val directlyLink: DirectlyLink = DirectlyLink(),
    /** Functions shielded for every app version, whatever the fetched shield config says. */
    val functionShieldKeys: List<String> = emptyList(),
)

@Keep
data class Announcement(val region: String = "")

@Keep
data class AppUpgrade(val appId: String = "")

@Keep
class CloudSdkPatchUpgrade(val appId: String = "")

@Keep
data class AbTest(
    val host: String = "",
    val appId: String = "",
    val appKey: String = "",
    val experiments: List<Experiment> = emptyList(),
)

@Keep
data class Experiment(val id: String = "", val name: String = "")

/**
 * A fixed game node to dispatch to, used instead of the dispatch server while the debug panel is on.
 */
@Keep
data class DirectlyLink(
    val enable: Boolean = false,
    val ip: String = "",
    val port: Int = 0,
    val gameCfg: String = "",
    val gamePath: String = "",
)
