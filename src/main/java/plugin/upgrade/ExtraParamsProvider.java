/*
 * Supplies extra key-value parameters that PluginUpdater merges into update-check requests.
 */
package plugin.upgrade;

import java.util.HashMap;

public interface ExtraParamsProvider {
    public HashMap<String, String> getParams();
}
