// Stand-in for the streaming plugin's entry contract (the plugin is a host that is not rebuilt):
// the plugin's Application implements it, and GamePluginManager takes the game from it once the
// plugin is installed.
package com.sytarix.bridge;

public interface WLCGGameHandle {

    WLCGGame getWLCGGame();

    int getPluginBaseVersionCode();
}
