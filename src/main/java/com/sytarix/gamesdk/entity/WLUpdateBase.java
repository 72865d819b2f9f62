/*
 * Holds one plugin update instruction: the kind of update, which plugin and tenant, the target
 * version code and name, whether the update is forced, and its note. PluginUpdater.startUpdate
 * compares updateType with the constants at the bottom. Type 2 resets the plugin and type 3 rolls
 * it back. Any other value takes the normal update path for whole and patch subclasses. The fields
 * are public, so code may set them directly or through the setters.
 */
package com.sytarix.gamesdk.entity;

import android.util.Log;

import app.plugin.support.PluginLogTag;

public class WLUpdateBase {
    /**
     * 更新类型：0需要更新，2回滚到最初版本，3回滚2个版本
     */
    public int updateType;

    /**
     * 要更新的版本对应的versionCode
     */
    public long versionCode;

    /**
     * 要更新的版本
     */
    public String versionName;


    /**
     * 插件名（插件id）
     */
    public String pluginName;

    /**
     * 合作方统一key，我们和某个合作方之间的标识
     */
    public String tenantKey;

    /**
     * 当前游戏要更新的数据，是否需要强制更新，默认为false
     */
    public boolean isForceUpdate = false;

    /**
     * 当前游戏要更新的数据，版本更新说明
     */
    public String updateNote;


    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The String getters turn null into an empty string, while the setters store whatever they are
     * given, so reading a public field directly can still yield null.
     */
    public String getVersionName() {
        return versionName == null ? "" : versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPluginName() {
        return pluginName == null ? "" : pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }


    public String getTenantKey() {
        return tenantKey == null ? "" : tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getUpdateNote() {
        return updateNote == null ? "" : updateNote;
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    @Deprecated
    public String channelId;

    /**
     * 打包渠道（channelId）
     * @deprecated
     */
    @Deprecated
    public String getChannelId() {
        return channelId == null ? "" : channelId;
    }

    @Deprecated
    public void setChannelId(String channelId) {
        // Only this setter warns, once per call; reading channelId through the getter or the
        // public field logs nothing.
        Log.w(PluginLogTag.deprecatedTag, "channelId is Deprecated!!!!!");
        this.channelId = channelId;
    }


    /**
     * 更新类型：需要更新
     */
    public static final int UPDATE_TYPE_NEED_UPDATE = 0;

    /**
     * 更新类型：回滚到最初版本
     */
    public static final int UPDATE_TYPE_RESET = 2;

    /**
     * 更新类型：回滚2个版本
     */
    public static final int UPDATE_TYPE_ROLLBACK_2VERSION = 3;//回退逻辑

}
