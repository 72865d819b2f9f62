/*
 * Checks a plugin's update server and acts on the answer. checkUpdate builds a request through the
 * static protocol and sends it with the shared HttpClient. It then reads and parses the body, and
 * either reports the plugin as already latest, rolls it back, or hands off to downloadPlugin.
 * downloadPlugin reserves disk space and starts the download, whose completion is handled by
 * PluginDownloadListener. The endpoint URL, extra parameters and protocol are process-wide static
 * state, so values set through these fields or setProtocol affect every later check. Outcomes
 * reach the caller as UpdateResult objects through UpgradeListener.
 */
package plugin.upgrade;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.plugin.LogTagFactory;

import com.calbetra.agileplugin.AgilePlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import disk.DiskSpaceUtil;
import app.plugin.support.Logger;
import net.HttpCallback;
import net.HttpClient;
import net.HttpResponse;
import model.UpdateResult;
import path.PathManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginUpdater {

    public static ExtraParamsProvider getExtraParamsProvider() {
        return extraParamsProvider;
    }

    public static UpgradeProtocol getProtocol() {
        return protocol;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static HashMap getExtraParams() {
        return extraParams;
    }

    public static StringProvider getStringProvider() {
        return stringProvider;
    }

    /**
     * Consulted only when extraParams is null or empty.
     */
    public static ExtraParamsProvider extraParamsProvider;

    /**
     * When non-null, replaces the built-in default endpoint used by the default protocol.
     */
    public static String updateUrl;
    /**
     * Takes precedence over extraParamsProvider whenever it holds at least one entry.
     */
    public static HashMap<String, String> extraParams;
    public static StringProvider stringProvider;

    /**
     * Default protocol, replaceable through setProtocol. buildRequest and parseResponse are both
     * looked up on this field at use time, so a replacement made while a check is in flight is
     * used for that check's parsing.
     */
    public static UpgradeProtocol protocol = new UpgradeProtocol() {
        @Override
        public UpgradeRequest buildRequest(Context context, AgilePlugin plugin) {
            // A null context yields no request, which checkUpdate reports as failure code 100.
            if (context == null) {
                return null;
            }
            String url = PluginUpdater.getUpdateUrl() != null ? PluginUpdater.getUpdateUrl() :"https://upgrade.example/update/resource";
            UpgradeRequest request = new UpgradeRequest();
            request.url = url;
            request.params = new HashMap<>();
            request.params.put("code", plugin.getPluginName());
            request.params.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            request.params.put("version", plugin.getVersionCode());
            request.params.put("versionName", plugin.getVersionName());
            request.params.put("appPackageName", context.getPackageName());
            request.params.put("modelName", Build.MODEL);

            // Extras are merged after the base keys and can overwrite them; the provider is asked
            // only when the static map is null or empty.
            if (PluginUpdater.getExtraParams() != null && !PluginUpdater.getExtraParams().isEmpty()) {
                request.params.putAll(PluginUpdater.getExtraParams());
            } else if (PluginUpdater.getExtraParamsProvider() != null) {
                ExtraParamsProvider provider = PluginUpdater.getExtraParamsProvider();
                plugin.getPluginName();
                HashMap<String, String> pp = provider.getParams();
                if (pp != null) {
                    request.params.putAll(pp);
                }
            }
            // Put last, so format is always json even if an extra parameter supplied another
            // value.
            request.params.put("format", "json");
            return request;
        }

        @Override
        public UpgradeResponse parseResponse(String json) {
            UpgradeResponse response = new UpgradeResponse();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing success key reads as false, so the reply is treated as a failure.
                boolean success = jsonObject.optBoolean("success");
                response.success = success;
                if (!success) {
                    // 更新失败
                    response.error = jsonObject.optString("error");
                    response.code = jsonObject.optInt("code");
                }
                // An absent or empty upgrade key means no update is offered, and upgrade stays
                // null.
                String upgrade = jsonObject.optString("upgrade");
                if (!TextUtils.isEmpty(upgrade)) {
                    // 发现更新
                    JSONObject upgJson = jsonObject.getJSONObject("upgrade");
                    UpgradeResponse.UpgradeInfo upgradeInfo = new UpgradeResponse.UpgradeInfo();
                    upgradeInfo.upgradeType = upgJson.optInt("upgradeType");
                    upgradeInfo.version = upgJson.optLong("version");
                    // downloadMd5 is mandatory: a missing key throws and fails the parse. It is
                    // lowercased for PluginDownloadListener's exact comparison.
                    upgradeInfo.downloadMd5 = upgJson.getString("downloadMd5").toLowerCase();
                    upgradeInfo.downloadUrl = upgJson.optString("downloadUrl");
                    upgradeInfo.size = upgJson.optInt("size");
                    upgradeInfo.releaseNote = upgJson.optString("releaseNote");
                    upgradeInfo.timeStamp = upgJson.optInt("timeStamp");
                    upgradeInfo.versionName = upgJson.optString("versionName");
                    upgradeInfo.extend = upgJson.optString("extend");
                    // extend is itself a JSON string; forceUpdate defaults to false, and invalid
                    // extend text fails the whole parse.
                    if (!TextUtils.isEmpty(upgradeInfo.extend)) {
                        upgradeInfo.forceUpdate = new JSONObject(upgradeInfo.extend).optBoolean("forceUpdate", false);
                    }
                    response.upgrade = upgradeInfo;
                }
                return response;
            } catch (JSONException e) {
                // On a parse error the response reports failure with the exception message. code
                // keeps any value read earlier (otherwise 0), and upgrade stays null because it is
                // assigned only at the end.
                e.printStackTrace();
                response.success = false;
                response.error = e.getMessage();
            }
            return response;
        }
    };

    public static void checkUpdate(final Context context, final AgilePlugin plugin, final UpgradeListener listener) {
        final String TAG = LogTagFactory.getTag(plugin.getPluginName());

        final UpgradeRequest request = protocol.buildRequest(context, plugin);
        // A null request (for the default protocol, a null context) fails immediately with code
        // 100.
        if (request == null) {
            listener.onFailure(
                    new UpdateResult(plugin.getPluginName()
                            , 100,
                            new RuntimeException("can not get check update url, the global params has not init?")));
            return;
        }

        // The query string built here is only logged; the real request passes url and params
        // separately to HttpClient. Example: url u with params a=1 and b=2 logs u?a=1&b=2, in the
        // map's iteration order.
        StringBuilder urlBuilder = new StringBuilder(request.url);
        Map<String, String> params = request.params;
        if (params != null) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            urlBuilder.append("?");
            boolean isFirst = true;
            for (Map.Entry<String, String> entry : entries) {
                if (!isFirst) {
                    urlBuilder.append("&");
                }
                isFirst = false;
                urlBuilder.append(entry.getKey());
                urlBuilder.append("=");
                urlBuilder.append(entry.getValue());
            }
        }

        Logger.debug(TAG, "check update url: " + urlBuilder.toString());

        // The callbacks run when HttpClient finishes; a transport error maps to code 102.
        HttpClient.getInstance().request(request.url, request.params, new HttpCallback.ResponseListener() {
            @Override
            public void onError(final Exception e) {
                if (listener != null) {
                    listener.onFailure(new UpdateResult(plugin.getPluginName(), 102, e));
                }
            }

            @Override
            public void onResponse(HttpResponse response) {

                // Each line gets a trailing newline, so the body handed to the parser ends with
                // one, which JSONObject tolerates.
                StringBuilder updateResult = new StringBuilder();
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(response.stream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String tempLine;
                    while ((tempLine = reader.readLine()) != null) {
                        updateResult.append(tempLine);
                        updateResult.append('\n');
                    }
                    reader.close();
                    if (response.stream != null) {
                        try {
                            response.stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // A read failure closes the stream and reports code 100.
                    if (response.stream != null) {
                        try {
                            response.stream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    if (listener != null) {
                        listener.onFailure(new UpdateResult(plugin.getPluginName(), 100, e));
                    }
                    return;
                }
                Logger.info(TAG, "update result: " + updateResult.toString());

                UpgradeResponse resp = getProtocol().parseResponse(updateResult.toString());
                if (resp.success) {
                    // In a successful reply, no upgrade means already latest (code 0). upgradeType
                    // 1 reverts to the previous version (code 2) and upgradeType 2 resets to the
                    // base version (code 3). Any other type is a normal upgrade.
                    UpgradeResponse.UpgradeInfo upgradeInfo = resp.upgrade;
                    if (upgradeInfo == null) {
                        Logger.debug(TAG, "the plugin is latest version.");
                        if (listener != null) {
                            listener.onSuccess(new UpdateResult(plugin.getPluginName(), 0));
                        }
                        return;
                    } else if (upgradeInfo.upgradeType == 1) {
                        Logger.debug(TAG, "rollback plugin version to the previous version.");
                        plugin.revertVersion();
                        if (listener != null) {
                            listener.onSuccess(new UpdateResult(plugin.getPluginName(), 2, upgradeInfo.upgradeType));
                        }
                        return;
                    } else if (upgradeInfo.upgradeType == 2) {
                        Logger.debug(TAG, "rollback plugin version to the base version.");
                        plugin.resetVersion();
                        if (listener != null) {
                            listener.onSuccess(new UpdateResult(plugin.getPluginName(), 3, upgradeInfo.upgradeType));
                        }
                        return;
                    }

                    Logger.debug(TAG, "update plugin version to " + upgradeInfo.version + ", current version is " + plugin.getVersionCode());
                    // The offered version must be strictly newer: for example, offered 12 against
                    // current version code "12" fails with 101. The version code must parse as a
                    // long, because a NumberFormatException here is not caught.
                    if (upgradeInfo.version <= Long.parseLong(plugin.getVersionCode())) {
                        if (listener != null) {
                            listener.onFailure(
                                    new UpdateResult(plugin.getPluginName()
                                            , 101,
                                            new RuntimeException(plugin.getPluginName() + " update version error: update version = " + upgradeInfo.version + ", currVersion = " + plugin.getVersionCode()))
                            );
                        }
                        return;
                    }

                    // Hands off; the remaining outcome is reported by PluginDownloadListener.
                    downloadPlugin(context, upgradeInfo, plugin, listener);
                } else {
                    // Server-reported failure: the reply's code and its error text are passed on.
                    if (listener != null) {
                        listener.onFailure(
                                new UpdateResult(plugin.getPluginName()
                                        , resp.code,
                                        new RuntimeException(plugin.getPluginName() + " check update failed, error: " + resp.error))
                        );
                    }
                }
            }
        });
    }

    public static void downloadPlugin(final Context context, final UpgradeResponse.UpgradeInfo upgradeInfo, final AgilePlugin plugin, final UpgradeListener listener) {
        // The numeric version serves both as a path segment and as the version string given to the
        // upgraded plugin.
        final String strVersion = String.valueOf(upgradeInfo.version);
        final String TAG = LogTagFactory.getTag(plugin.getPluginName());

        // The install target path is used only for the space check and the log. The file itself
        // lands in the separate download path as plugin.apk. Example: size 2000000 asks for
        // 6000000.
        String targetPath = PathManager.getInstance(context).getPluginPath(plugin.getPluginName(), strVersion);
        // 预留 3 倍安装包大小的空间
        DiskSpaceUtil.ensureSpace(upgradeInfo.size * 3, targetPath);

        Logger.debug(TAG, "downloadPluginFile targetPath: " + targetPath);

        // The result arrives at the PluginDownloadListener built here, which carries all the
        // context it needs.
        HttpClient.getDownloader().download(
                upgradeInfo.downloadUrl,
                PathManager.getInstance(context).getDownloadPath(plugin.getPluginName(), strVersion),
                "plugin.apk", new PluginDownloadListener(TAG, listener, plugin, upgradeInfo, strVersion, context)
        );
    }

    /**
     * 自定义 http 协议
     */
    public static void setProtocol(UpgradeProtocol protocol) {
        // Takes effect for every later checkUpdate call, and for the parse step of checks already
        // sent.
        PluginUpdater.protocol = protocol;
    }

}
