// Stand-in for the streaming SDK's plugin action report contract (vendor plugin SDK, not rebuilt);
// app.net.PluginActionReporter implements it.
package protocol;

import android.app.Application;

public interface PluginActionProtocol {

    void sendPluginAction(Application application, int actionCode, String apkCode, String message);
}
