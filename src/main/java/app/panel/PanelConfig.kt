/*
 * Bundles on/off flags and nested configs with defaults; uiConfig's backing field is transient, so
 * field-based serialization leaves it out.
 */
package app.panel

class PanelConfig(
    var enable: Boolean = true,
    var enableLog: Boolean = true,
    @Transient
    var uiConfig: PanelItemList = PanelItemList(),
    var storageConfig: PayEvent = PayEvent(),
    var monitorConfig: AutoOpenConfig = AutoOpenConfig(),
)
