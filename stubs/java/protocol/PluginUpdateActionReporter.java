// Stand-in for the streaming SDK's update action report contract (vendor plugin SDK, not rebuilt);
// app.net.PluginUpdateReporter implements it.
package protocol;

import com.sytarix.gamesdk.entity.PluginUpdateAction;

public interface PluginUpdateActionReporter {

    void reportUpdateAction(PluginUpdateAction action);
}
