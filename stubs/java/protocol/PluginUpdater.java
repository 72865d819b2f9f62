// Stand-in for the streaming SDK's plugin version list contract (vendor plugin SDK, not rebuilt);
// app.net.PluginUpdateChecker implements it.
package protocol;

import android.app.Application;

import com.calbetra.agileplugin.AgilePlugin;

import download.PluginVersionCallback;

public interface PluginUpdater {

    void start(Application application, AgilePlugin agilePlugin, int currentVersion, PluginVersionCallback callback);
}
