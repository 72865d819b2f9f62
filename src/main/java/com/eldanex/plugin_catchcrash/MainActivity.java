/*
 * Proxy activity that hands PluginProxyActivity a fixed plugin name and its own fully qualified
 * class name through the two overridden getters.
 */
package com.eldanex.plugin_catchcrash;

import com.calbetra.agileplugin.proxy.PluginProxyActivity;

public class MainActivity extends PluginProxyActivity {

    @Override
    public String getPluginName() {
        return "wl_catchcrash";
    }

    @Override
    public String getActivityName() {
        return "com.eldanex.plugin_catchcrash.MainActivity";
    }
}
