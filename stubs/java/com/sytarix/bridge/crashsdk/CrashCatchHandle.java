// Stand-in for the crash plugin's Application contract (the crash-catch plugin is a host that is
// not rebuilt): the plugin's Application implements it and hands out its ICrashCatch.
package com.sytarix.bridge.crashsdk;

public interface CrashCatchHandle {

    ICrashCatch getCrashCatch();

    int getPluginBaseVersionCode();

    String getPluginVersion();
}
