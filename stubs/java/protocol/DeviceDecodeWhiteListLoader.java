// Stand-in for the streaming SDK's decoder white list contract (vendor plugin SDK, not rebuilt);
// app.net.DeviceDecodeWhiteListLoader implements it.
package protocol;

import android.app.Application;

import download.MessageCallback;

public interface DeviceDecodeWhiteListLoader {

    void start(Application application, String tenantKey, MessageCallback listener);
}
