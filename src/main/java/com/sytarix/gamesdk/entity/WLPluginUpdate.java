/*
 * Extends WLUpdateBase with the size, MD5 and path of a full plugin file, mirroring the patch
 * variant with plugin fields in place of patch fields. Its plugin String getters map null to an
 * empty string.
 */
package com.sytarix.gamesdk.entity;

public final class WLPluginUpdate extends WLUpdateBase {

    private int pluginFileSize;//插件文件大小
    private String pluginMD5;//插件md5
    private String pluginPath;//插件包路径

    /**
     * Returns a new instance carrying the same seven inherited fields as the patch variant's
     * cloneOne plus the three plugin fields; any field not set here keeps whatever the no-argument
     * constructors give it.
     */
    public final WLPluginUpdate cloneOne() {
        WLPluginUpdate pluginUpdate = new WLPluginUpdate();
        pluginUpdate.setPluginName(this.pluginName);
        pluginUpdate.setUpdateType(updateType);
        pluginUpdate.setVersionCode(versionCode);
        pluginUpdate.setTenantKey(tenantKey);
        pluginUpdate.setUpdateNote(updateNote);
        pluginUpdate.setForceUpdate(isForceUpdate);
        pluginUpdate.setVersionName(versionName);

        //plugin 独有的
        pluginUpdate.setPluginPath(pluginPath);
        pluginUpdate.setPluginMD5(pluginMD5);
        pluginUpdate.setPluginFileSize(pluginFileSize);
        return pluginUpdate;
    }

    public final int getPluginFileSize() {
        return pluginFileSize;
    }

    public final String getPluginMD5() {
        return pluginMD5 == null ? "" : pluginMD5;
    }

    public final String getPluginPath() {
        return pluginPath == null ? "" : pluginPath;
    }

    public final void setPluginFileSize(int pluginFileSize) {
        this.pluginFileSize = pluginFileSize;
    }

    public final void setPluginMD5(String pluginMD5) {
        this.pluginMD5 = pluginMD5;
    }

    public final void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    public WLPluginUpdate() {
    }

}
