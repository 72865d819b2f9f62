/*
 * Pluggable strategy that builds update-check requests and parses the server's JSON replies.
 */
package plugin.upgrade;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;

public interface UpgradeProtocol {

    UpgradeRequest buildRequest(Context context, AgilePlugin plugin);

    UpgradeResponse parseResponse(String json);

}
