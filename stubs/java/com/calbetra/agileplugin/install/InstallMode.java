// Stand-in for the plugin engine's install target (the vendor's plugin loader is not rebuilt): how
// far an install request goes.
package com.calbetra.agileplugin.install;

public enum InstallMode {
    INSTALL_LOADED_APK(InstallStep.INSTALL_LOADED_APK),
    INSTALL_APPLICATION(InstallStep.INSTALL_APPLICATION);

    public final InstallStep step;

    InstallMode(InstallStep step) {
        this.step = step;
    }
}
