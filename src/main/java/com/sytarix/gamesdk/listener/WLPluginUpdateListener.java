/*
 * Single callback that receives one WLPluginUpdateResult per call.
 */
package com.sytarix.gamesdk.listener;

import com.sytarix.gamesdk.entity.WLPluginUpdateResult;

/**
 * 插件更新结果回调
 */
public interface WLPluginUpdateListener {

    void onUpdateResult(WLPluginUpdateResult result);
}
