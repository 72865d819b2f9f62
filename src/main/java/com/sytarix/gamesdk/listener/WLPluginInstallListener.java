/*
 * Single callback that receives one WLPluginInstallResult.
 */
package com.sytarix.gamesdk.listener;

import com.sytarix.gamesdk.entity.WLPluginInstallResult;

/**
 * 插件安装结果回调
 */
public interface WLPluginInstallListener {

    void installPluginResult(WLPluginInstallResult result);
}
