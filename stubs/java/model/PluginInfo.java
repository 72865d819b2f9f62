// Stand-in for the plugin engine's plugin description (the vendor's plugin loader is not rebuilt):
// one entry of the host's plugin list (assets/agileplugin.json), read with fromJson.
package model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfo {

    public String name;

    public String version;

    public String apkName;

    public String applicationName;

    public String md5;

    public String signature;

    public long size;

    public String path;

    public String url;

    public String localPath;

    /** "asset://<file>" when the base APK ships in the host assets. */
    public String assetPath;

    public String remotePath;

    public boolean installEnabled = true;

    public boolean thirdPlugin;

    public boolean dynamicProxy;

    public boolean optStartUp;

    public boolean bundle;

    public boolean isolatedResources;

    public static PluginInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PluginInfo info = new PluginInfo();
        info.name = o.optString("name", null);
        info.version = o.optString("version", null);
        info.apkName = o.optString("apkName", null);
        info.applicationName = o.optString("applicationName", null);
        info.md5 = o.optString("md5", null);
        info.signature = o.optString("signature", null);
        info.size = o.optLong("size", 0L);
        info.path = o.optString("path", null);
        info.url = o.optString("url", null);
        info.localPath = o.optString("localPath", null);
        info.assetPath = o.optString("assetPath", null);
        info.remotePath = o.optString("remotePath", null);
        info.installEnabled = o.optBoolean("installEnabled", true);
        info.thirdPlugin = o.optBoolean("thirdPlugin", false);
        info.dynamicProxy = o.optBoolean("dynamicProxy", false);
        info.optStartUp = o.optBoolean("optStartUp", false);
        info.bundle = o.optBoolean("bundle", false);
        info.isolatedResources = o.optBoolean("isolatedResources", false);
        return info;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("version", version);
        b.putString("apkName", apkName);
        b.putString("applicationName", applicationName);
        b.putString("md5", md5);
        b.putString("signature", signature);
        b.putLong("size", size);
        b.putString("path", path);
        b.putString("url", url);
        b.putString("localPath", localPath);
        b.putString("assetPath", assetPath);
        b.putString("remotePath", remotePath);
        b.putBoolean("installEnabled", installEnabled);
        b.putBoolean("thirdPlugin", thirdPlugin);
        b.putBoolean("dynamicProxy", dynamicProxy);
        b.putBoolean("optStartUp", optStartUp);
        b.putBoolean("bundle", bundle);
        b.putBoolean("isolatedResources", isolatedResources);
        return b;
    }
}
