/*
 * Holds an update-check endpoint URL together with its query parameters.
 */
package plugin.upgrade;

import java.util.Map;

public final  class UpgradeRequest {
    public String url;
    public Map<String, String> params;
}
