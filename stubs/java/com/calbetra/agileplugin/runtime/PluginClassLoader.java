// Stand-in for the plugin engine's class loader (the vendor's plugin loader is not rebuilt): a
// DexClassLoader over the plugin APK, its optimized-dex folder and native library folder.
package com.calbetra.agileplugin.runtime;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {

    public PluginClassLoader(String apkPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(apkPath, optimizedDirectory, librarySearchPath, parent);
    }
}
