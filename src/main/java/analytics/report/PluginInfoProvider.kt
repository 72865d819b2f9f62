/*
 * Describes the reporting component for the payload's APMInfo key.
 */
package analytics.report

import app.component.Component
import com.landaren.astrolabe.core.Astrolabe

class PluginInfoProvider(private val plugin: Component) {

    /**
     * The keys are written as literals here; they equal the companion constants, so changing one
     * needs both updated.
     */
    fun buildInfo(): Map<String, Any> = mapOf(
        "SDKVersion" to Astrolabe.j.d(),
        "PluginVersion" to plugin.title,
        "PluginName" to plugin.name,
        "PluginId" to plugin.id
    )

    companion object {
        const val SDK_VERSION_KEY = "SDKVersion"
        const val PLUGIN_VERSION_KEY = "PluginVersion"
        const val PLUGIN_NAME_KEY = "PluginName"
        const val PLUGIN_ID_KEY = "PluginId"
    }
}
