// Stand-in for the multi-language SDK's config type (outside SDK): which app and business the
// language packs belong to, their version and hosts, and the languages offered. The app reads it
// from its <prefix>_language_config.json asset.
package com.landaren.framework.sora.multilanguage.base

data class MultiLanguageConfig(
    val appId: String,
    val bizId: String,
    val versionName: String,
    val hostDebug: String,
    val hostRelease: String,
    val languageList: List<String>
)
