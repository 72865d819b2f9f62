// Stand-in for the multi-language SDK's config bean (the SDK is not served by Maven Central):
// what multilanguage.MultiLanguageRuntime reads from the bundled "<prefix>_language_config.json".
package com.landaren.framework.sora.multilanguage.base

data class MultiLanguageConfig(
    val appId: String,
    val bizId: String,
    val versionName: String,
    val hostDebug: String,
    val hostRelease: String,
    val languageList: List<String>
)
