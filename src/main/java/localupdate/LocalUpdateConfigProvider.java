/*
 * Supplies an upgrade protocol that never asks a server. buildRequest always targets the sentinel
 * url that LocalFileHttpClient answers locally. parseResponse ignores the returned text and fills
 * a successful response from the WLPluginUpdate given at construction.
 */
package localupdate;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import plugin.upgrade.UpgradeProtocol;
import plugin.upgrade.UpgradeRequest;
import plugin.upgrade.UpgradeResponse;

public final class LocalUpdateConfigProvider implements UpgradeProtocol {
    public WLPluginUpdate update;

    public LocalUpdateConfigProvider(WLPluginUpdate update) {
        this.update = update;
    }

    @Override
    public UpgradeRequest buildRequest(Context context, AgilePlugin plugin) {
        UpgradeRequest request = new UpgradeRequest();
        final String url = "mihoyo_update_by_localfile";
        request.url = url;
        return request;
    }

    @Override
    public UpgradeResponse parseResponse(String json) {
        UpgradeResponse response = new UpgradeResponse();
        UpgradeResponse.UpgradeInfo info = new UpgradeResponse.UpgradeInfo();
        info.upgradeType = update.getUpdateType();
        info.version = update.getVersionCode();
        info.downloadMd5 = update.getPluginMD5();
        // The download url is the plugin's local path, so the later fetch goes through
        // LocalFileHttpClient's file branch.
        info.downloadUrl = update.getPluginPath();
        info.size = update.getPluginFileSize();
        info.releaseNote = update.getUpdateNote();
        info.versionName = update.getVersionName();
        info.forceUpdate = update.isForceUpdate();
        response.upgrade = info;
        // Success is always reported, since the data comes from the caller and not from parsed
        // input.
        response.success = true;
        return response;
    }
}
