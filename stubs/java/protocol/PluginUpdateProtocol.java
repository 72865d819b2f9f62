// Stand-in for the streaming SDK's update check contract (vendor plugin SDK, not rebuilt);
// app.net.PluginUpdateCheck implements it.
package protocol;

import android.app.Application;

import com.calbetra.agileplugin.AgilePlugin;

import download.PluginUpdateCallback;

public interface PluginUpdateProtocol {

    void requestPluginUpdate(Application hostApplication, AgilePlugin agilePlugin, PluginUpdateCallback callback);
}
