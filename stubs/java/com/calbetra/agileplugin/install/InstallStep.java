// Stand-in for the plugin engine's install stages (the vendor's plugin loader is not rebuilt), in
// the order an install goes through them.
package com.calbetra.agileplugin.install;

public enum InstallStep {
    INSTALL_NOP,
    INSTALL_PRE_INIT,
    INSTALL_APK,
    INSTALL_LOADED_APK,
    INSTALL_PACKAGE_INFO,
    INSTALL_SO,
    INSTALL_DEX,
    INSTALL_CONTEXT,
    INSTALL_APPLICATION,
    INSTALL_COMPLETE
}
