/*
 * Extends WLUpdateBase with the size, MD5 and path of an incremental patch file. cloneOne builds a
 * separate instance with the same values, and the patch String getters map null to an empty
 * string.
 */
package com.sytarix.gamesdk.entity;

public final class WLPatchPluginUpdate extends WLUpdateBase {

    private int patchFileSize;//补丁文件大小
    private String patchMD5;//补丁包md5
    private String patchPath;//增量补丁包路径

    /**
     * Copies seven inherited fields and the three patch fields through setters; a field added to
     * this class or its base is not carried over unless a line is added here. String values are
     * shared references to immutable objects.
     */
    public final WLPatchPluginUpdate cloneOne() {
        WLPatchPluginUpdate pluginUpdate = new WLPatchPluginUpdate();
        pluginUpdate.setPluginName(this.pluginName);
        pluginUpdate.setUpdateType(updateType);
        pluginUpdate.setVersionCode(versionCode);
        pluginUpdate.setTenantKey(tenantKey);
        pluginUpdate.setUpdateNote(updateNote);
        pluginUpdate.setForceUpdate(isForceUpdate);
        pluginUpdate.setVersionName(versionName);

        // 补丁包相关字段
        pluginUpdate.setPatchPath(patchPath);
        pluginUpdate.setPatchMD5(patchMD5);
        pluginUpdate.setPatchFileSize(patchFileSize);
        return pluginUpdate;
    }

    public final int getPatchFileSize() {
        return patchFileSize;
    }

    public final String getPatchMD5() {
        return patchMD5 == null ? "" : patchMD5;
    }

    public final String getPatchPath() {
        return patchPath == null ? "" : patchPath;
    }

    public final void setPatchFileSize(int patchFileSize) {
        this.patchFileSize = patchFileSize;
    }

    public final void setPatchMD5(String patchMD5) {
        this.patchMD5 = patchMD5;
    }

    public final void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }


    public WLPatchPluginUpdate() {
    }

}
