// Stand-in for the streaming plugin's game-session callback interface (the plugin itself is a host
// that is not rebuilt): the app implements it, the plugin calls it while a game streams.
package com.sytarix.bridge.listener;

public interface WLCGGameListener {

    /** Data the game sends to the app (encrypted JSON bytes). */
    void onGameData(byte[] data);

    void OnGamePadVibration(int left, int right, int duration);

    void extraMessage(String message);

    void onCursorData(int type, String data, int visible);

    void onCursorPos(int x, int y);

    void onServerMessage(String[] message);

    void showConfigView();

    void videoCodecError(String message);

    /** The session could not start or broke off; code and message say why. */
    void startGameError(int code, String aliCode, String message);

    /** Periodic statistics of the stream as JSON. */
    void showGameStatisticsData(String data);

    void startGameInfo(int code, String message);

    /** The first frame is on screen. */
    void startGameScreen();
}
