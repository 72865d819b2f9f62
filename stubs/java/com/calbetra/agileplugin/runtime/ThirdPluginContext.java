// Stand-in for the plugin engine's context of a third-party plugin (the vendor's plugin loader is
// not rebuilt): a plugin context like the others.
package com.calbetra.agileplugin.runtime;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;

public class ThirdPluginContext extends PluginContext {

    public ThirdPluginContext(Context base, ClassLoader classLoader, AgilePlugin plugin) {
        super(base, classLoader, plugin);
    }
}
