/*
 * Carries the outcome of one plugin download: a message, the plugin name, the retry count and the
 * update record it belongs to. The String getters turn a null field into an empty string, while
 * getUpdateBase returns the field as stored, null included.
 */
package com.sytarix.gamesdk.entity;

public class PluginDownloadResult {

    private String message;
    private String pluginName;
    private int retryDownloadCount = 0;
    private WLUpdateBase updateBase;

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getPluginName() {
        return pluginName == null ? "" : pluginName;
    }

    public int getRetryDownloadCount() {
        return retryDownloadCount;
    }

    public WLUpdateBase getUpdateBase() {
        return updateBase;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setRetryDownloadCount(int retryDownloadCount) {
        this.retryDownloadCount = retryDownloadCount;
    }

    public void setUpdateBase(WLUpdateBase updateBase) {
        this.updateBase = updateBase;
    }
}
