// Stand-in for the streaming SDK's automatic update contract (vendor plugin SDK, not rebuilt):
// asks for an update of the installed plugin and answers through the callback.
package protocol;

import android.app.Application;

import com.calbetra.agileplugin.AgilePlugin;

import download.PluginUpdateCallback;

public interface AutoUpdateProtocol {

    void requestUpdate(Application hostApplication, AgilePlugin agilePlugin, PluginUpdateCallback callback);
}
