/*
 * Hands a PluginUpdater callback a plugin version list parsed from the JSON in versionListJson,
 * ignoring the application, plugin and current version it is given. Null or empty JSON, or a parse
 * failure, yields null, and a parse failure is logged under tag.
 */
package versionlist;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.storage.GsonUtils;
import com.sytarix.gamesdk.entity.PluginVersionBean;

import java.util.List;

import app.plugin.support.PluginLogTag;
import download.PluginVersionCallback;
import protocol.PluginUpdater;

/**
 * Test source of the plugin version list: answers with the JSON array set through
 * WLCGSdkSingleTest.setTestPluginVersionList instead of asking the server.
 */
public final class PluginVersionListLocalJsonImpl implements PluginUpdater {

    public String tag = PluginLogTag.buildTag("LocalVersionList");

    /**
     * Public and read at each start call, so the value set before a call is the one that call
     * parses.
     */
    public String versionListJson;

    @Override
    public void start(Application application, AgilePlugin agilePlugin, int currentVersion, PluginVersionCallback callback) {
        // Without a callback nothing is parsed or reported.
        if (callback == null) {
            return;
        }
        List<PluginVersionBean> list = null;
        if (!TextUtils.isEmpty(versionListJson)) {
            try {
                list = GsonUtils.parseArray(versionListJson, PluginVersionBean.class);
            } catch (Exception e) {
                Log.e(tag, "parse versionListJson fail: " + e);
            }
        }
        callback.onPluginVersions(list);
    }
}
