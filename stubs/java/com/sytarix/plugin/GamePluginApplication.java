// Stand-in for the streaming plugin's Application (the plugin is a host that is not rebuilt): it
// hands out one StreamingGame, and names the plugin as its manifest (stubs/plugin/AndroidManifest.xml) does.
package com.sytarix.plugin;

import android.app.Application;

import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.WLCGGameHandle;
import com.sytarix.bridge.WLCGPluginInfo;

public class GamePluginApplication extends Application implements WLCGGameHandle, WLCGPluginInfo {

    private final StreamingGame game = new StreamingGame();

    @Override
    public WLCGGame getWLCGGame() {
        return game;
    }

    @Override
    public int getPluginBaseVersionCode() {
        return 1;
    }

    @Override
    public String getPluginName() {
        return "com.sytarix.hotfix.sdk";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }
}
