/*
 * Records one patch application: when it was applied, a message, the MD5 strings of the old
 * plugin, new plugin and patch, and the patch path. Each String getter returns an empty string for
 * a null field, so a freshly constructed object reads as empty text with an applyTime of 0.
 */
package com.sytarix.gamesdk.entity;

public class WLApplyPatchInfo {
    /**
     * Stored as given; the class neither reads a clock nor checks the unit.
     */
    private long applyTime;
    private String message;
    private String newPluginMD5;
    private String oldPluginMD5;
    private String patchMD5;
    private String patchPath;

    public WLApplyPatchInfo() {
    }


    public long getApplyTime() {
        return applyTime;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getNewPluginMD5() {
        return newPluginMD5 == null ? "" : newPluginMD5;
    }

    public String getOldPluginMD5() {
        return oldPluginMD5 == null ? "" : oldPluginMD5;
    }

    public String getPatchMD5() {
        return patchMD5 == null ? "" : patchMD5;
    }

    public String getPatchPath() {
        return patchPath == null ? "" : patchPath;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewPluginMD5(String newPluginMD5) {
        this.newPluginMD5 = newPluginMD5;
    }

    public void setOldPluginMD5(String oldPluginMD5) {
        this.oldPluginMD5 = oldPluginMD5;
    }

    public void setPatchMD5(String patchMD5) {
        this.patchMD5 = patchMD5;
    }

    public void setPatchPath(String patchPath) {
        this.patchPath = patchPath;
    }

}
