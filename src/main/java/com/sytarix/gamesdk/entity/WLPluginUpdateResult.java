/*
 * Mutable outcome of one plugin update. It joins the task fields inherited from WLUpdateBase with
 * the result and error codes, the from, to and base versions, the time, the plugin path and the
 * patch info. cloneOne copies the base and own fields into a new instance that can be handed on.
 */
package com.sytarix.gamesdk.entity;

/**
 * 插件更新结果，回调给接入方并上报
 */
public class WLPluginUpdateResult extends WLUpdateBase {

    /**
     * 更新结果码，210 表示更新成功
     */
    public int updateResultCode;

    public int errorCode;

    public String extraMsg;

    public String channel;

    public String fromVersionCode;

    public String fromVersionName;

    public String toVersionCode;

    public String toVersionName;

    public String baseVersionCode;

    public long updateTime;

    public String pluginPath;

    public WLApplyPatchInfo applyPatchInfo;

    /**
     * pluginName is inherited from WLUpdateBase. Every other field keeps its Java default until a
     * caller sets it.
     */
    public WLPluginUpdateResult(String pluginName, int updateResultCode) {
        this.pluginName = pluginName;
        this.updateResultCode = updateResultCode;
    }

    public WLPluginUpdateResult cloneOne() {
        WLPluginUpdateResult result = new WLPluginUpdateResult(pluginName, updateResultCode);
        result.updateType = updateType;
        result.versionCode = versionCode;
        result.versionName = versionName;
        result.tenantKey = tenantKey;
        result.isForceUpdate = isForceUpdate;
        result.updateNote = updateNote;
        result.errorCode = errorCode;
        result.extraMsg = extraMsg;
        result.channel = channel;
        result.fromVersionCode = fromVersionCode;
        result.fromVersionName = fromVersionName;
        result.toVersionCode = toVersionCode;
        result.toVersionName = toVersionName;
        result.baseVersionCode = baseVersionCode;
        result.updateTime = updateTime;
        result.pluginPath = pluginPath;
        // Only the reference is copied, so the clone and the original share one WLApplyPatchInfo
        // object and a change to it shows in both.
        result.applyPatchInfo = applyPatchInfo;
        return result;
    }

    @Override
    public String toString() {
        // Prints only the name, the codes, the message, the from and to version codes and the
        // time. The channel, path, base version and inherited task fields are left out.
        return "WLPluginUpdateResult{" +
                "pluginName='" + pluginName + '\'' +
                ", updateResultCode=" + updateResultCode +
                ", errorCode=" + errorCode +
                ", extraMsg='" + extraMsg + '\'' +
                ", fromVersionCode='" + fromVersionCode + '\'' +
                ", toVersionCode='" + toVersionCode + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }
}
