// Stand-in for the plugin engine's plugin context (the vendor's plugin loader is not rebuilt): the
// host context with the plugin's class loader and, once initResources ran, the plugin's resources.
package com.calbetra.agileplugin.runtime;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.calbetra.agileplugin.AgilePlugin;

public class PluginContext extends ContextWrapper {

    private final ClassLoader classLoader;

    private final AgilePlugin plugin;

    private Resources resources;

    public PluginContext(Context base, ClassLoader classLoader, AgilePlugin plugin) {
        super(base);
        this.classLoader = classLoader;
        this.plugin = plugin;
    }

    public void initResources(AssetManager assets, DisplayMetrics metrics, Configuration configuration, Resources hostResources) {
        resources = new Resources(assets, metrics, configuration);
    }

    public AgilePlugin getPlugin() {
        return plugin;
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader != null ? classLoader : super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return resources != null ? resources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return resources != null ? resources.getAssets() : super.getAssets();
    }
}
