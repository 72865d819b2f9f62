/*
 * Mutable record of one plugin install. It starts from the plugin name and is filled in field by
 * field. cloneOne takes a separate snapshot, so a caller can pass a copy on while the original
 * keeps changing.
 */
package com.sytarix.gamesdk.entity;

/**
 * 插件安装结果，回调给接入方并上报
 */
public class WLPluginInstallResult {

    public String pluginName;

    /**
     * 安装结果码，110 表示安装成功
     */
    public int installResultCode;

    public int errorCode;

    public String extraMsg;

    public String channel;

    public String currentVersion;

    public String currentStep;

    public int repeatCount;

    public int installCount;

    public long installTime;

    public String timeInfo;

    public WLPluginInstallResult(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * Copies every field into a new instance. All fields are primitives or strings, so the copy
     * shares nothing mutable with the original.
     */
    public WLPluginInstallResult cloneOne() {
        WLPluginInstallResult result = new WLPluginInstallResult(pluginName);
        result.installResultCode = installResultCode;
        result.errorCode = errorCode;
        result.extraMsg = extraMsg;
        result.channel = channel;
        result.currentVersion = currentVersion;
        result.currentStep = currentStep;
        result.repeatCount = repeatCount;
        result.installCount = installCount;
        result.installTime = installTime;
        result.timeInfo = timeInfo;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out installCount and timeInfo, so log lines built from this text do not show
        // them.
        return "WLPluginInstallResult{" +
                "pluginName='" + pluginName + '\'' +
                ", installResultCode=" + installResultCode +
                ", errorCode=" + errorCode +
                ", extraMsg='" + extraMsg + '\'' +
                ", channel='" + channel + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", currentStep='" + currentStep + '\'' +
                ", repeatCount=" + repeatCount +
                ", installTime=" + installTime +
                '}';
    }
}
