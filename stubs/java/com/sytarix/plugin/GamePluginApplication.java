// Stand-in for the streaming plugin's Application (the plugin is a host that is not rebuilt): it
// hands out one StreamingGame.
package com.sytarix.plugin;

import android.app.Application;

import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.WLCGGameHandle;

public class GamePluginApplication extends Application implements WLCGGameHandle {

    private final StreamingGame game = new StreamingGame();

    @Override
    public WLCGGame getWLCGGame() {
        return game;
    }

    @Override
    public int getPluginBaseVersionCode() {
        return 1;
    }
}
