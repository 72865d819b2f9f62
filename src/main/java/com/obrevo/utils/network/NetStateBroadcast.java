/*
 * Proxy receiver that hands PluginProxyReceiver the plugin name wl_game and its own fully
 * qualified class name through the two overridden getters.
 */
package com.obrevo.utils.network;

import com.calbetra.agileplugin.proxy.PluginProxyReceiver;

public class NetStateBroadcast extends PluginProxyReceiver {
    @Override
    public String getPluginName() {
        return "wl_game";
    }

    @Override
    public String getReceiverName() {
        return "com.obrevo.utils.network.NetStateBroadcast";
    }
}
