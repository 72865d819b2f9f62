// Stand-in for the streaming SDK's server API contract (vendor plugin SDK, not rebuilt);
// app.net.SdkApiClient implements it.
package protocol;

import android.app.Application;

import com.sytarix.bridge.listener.WLCGResultListener;

import java.util.Map;

public interface GameSdkApi {

    void fetchSdkConfig(Application application, String baseUrl, String gameId, WLCGResultListener listener);

    void dispatchSlot(Application application, String baseUrl, Map<String, String> map, WLCGResultListener listener);

    void fetchInstanceConfig(Application application, String baseUrl, WLCGResultListener listener);

    void fetchGameList(Application application, String baseUrl, String instanceId, String nodeId, WLCGResultListener listener);

    void activate(Application application, String baseUrl, String code, String deviceId, String type, WLCGResultListener listener);

    void getLatestVersion(Application application, String baseUrl, String packageName, WLCGResultListener listener);

    void getConfig(Application application, String baseUrl, WLCGResultListener listener);
}
