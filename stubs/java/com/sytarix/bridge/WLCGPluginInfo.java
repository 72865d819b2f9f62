// Stand-in for the streaming plugin's self-description (the plugin is a host that is not rebuilt):
// the plugin's Application class implements it; the SDK reads name and version from a plugin file.
package com.sytarix.bridge;

public interface WLCGPluginInfo {

    String getPluginName();

    String getPluginVersion();
}
