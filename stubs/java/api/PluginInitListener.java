// Stand-in for the plugin engine's install listener (the vendor's plugin loader is not rebuilt).
package api;

import model.InstallResult;

public interface PluginInitListener {

    void onInitSuccess(InstallResult result);

    void onInitFailure(InstallResult result);

    void onInitSuspend(InstallResult result);
}
