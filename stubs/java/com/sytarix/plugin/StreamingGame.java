// Stand-in for the streaming plugin's game session (the streaming SDK and the cloud game's server
// are a host that is not rebuilt). "Connecting" puts a plain view where the frames would be and
// reports the first frame; what the app sends to the game is kept in order; settings are stored
// and read back; exit removes the view; a test hands on the engine's info, errors and statistics
// samples. No network, no decoder.
package com.sytarix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;

import java.util.ArrayList;
import java.util.List;

public class StreamingGame implements WLCGGame {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> sentToGame = new ArrayList<>();
    private WLCGGameListener listener;
    private View frameView;
    private boolean paused;
    private int bitrate;
    private int fps;
    private int width;
    private int height;
    private long lastKeepAlive;

    @Override
    public void openDebug(boolean isDebugMode) {
    }

    @Override
    public void init(String tapId, Application application, String mark, String appSecret) {
    }

    @Override
    public void init(Application application, String appId, String appSecret) {
    }

    @Override
    public void startGame(Activity activity, FrameLayout rlMessage, int gameId, String token, WLCGGameListener callback) {
        listener = callback;
        main.post(() -> {
            frameView = new View(activity);
            frameView.setBackgroundColor(Color.DKGRAY);
            rlMessage.addView(frameView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            callback.startGameInfo(0, "connected to game " + gameId);
            callback.startGameScreen();
        });
    }

    /** The game side of the session sends data to the app: handed to the session's listener on the main thread. */
    public void sendFromGame(byte[] data) {
        main.post(() -> {
            if (listener != null) {
                listener.onGameData(data);
            }
        });
    }

    /** The game's server ends the session with an error (the engine's code and message): handed to the session's listener on the main thread. */
    public void endWithError(int code, String message) {
        main.post(() -> {
            if (listener != null) {
                listener.startGameError(code, "", message);
            }
        });
    }

    /** The game's server tells the session something (the engine's info code and message): handed to the session's listener on the main thread. */
    public void info(int code, String message) {
        main.post(() -> {
            if (listener != null) {
                listener.startGameInfo(code, message);
            }
        });
    }

    /** The engine measures the stream (its statistics sample as JSON): handed to the session's listener on the main thread. */
    public void statistics(String sample) {
        main.post(() -> {
            if (listener != null) {
                listener.showGameStatisticsData(sample);
            }
        });
    }

    @Override
    public void keepAliveForGame() {
        lastKeepAlive = System.currentTimeMillis();
    }

    @Override
    public void sendMSGToGame(String msg) {
        sentToGame.add(msg);
    }

    /** The last message the app sent to the game, or "" before any. */
    @Override
    public String getMessageForGame() {
        return sentToGame.isEmpty() ? "" : sentToGame.get(sentToGame.size() - 1);
    }

    @Override
    public void exitGame() {
        exitGame(false);
    }

    @Override
    public void exitGame(boolean isForceStop) {
        main.post(() -> {
            if (frameView != null && frameView.getParent() instanceof ViewGroup) {
                ((ViewGroup) frameView.getParent()).removeView(frameView);
            }
            frameView = null;
            listener = null;
        });
    }

    @Override
    public void unRegisterEvent() {
        listener = null;
    }

    @Override
    public void reportToPaasInPlugin(int code, String value) {
    }

    @Override
    public void autoBitrateAdjust(int isOpen) {
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void OpenVibration(boolean open) {
    }

    @Override
    public int getMediaCodecType() {
        return 18;
    }

    @Override
    public void setDecodeFailedTime2Report(int num) {
    }

    @Override
    public void setGameResolution(int x, int y) {
        width = x;
        height = y;
    }

    @Override
    public String setBitrateByLevel(int level) {
        return String.valueOf(bitrate);
    }

    @Override
    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public void setAVLagThreshold(int threshold) {
    }

    @Override
    public void sendDataToGame(byte[] bytes, int type) {
        sentToGame.add(new String(bytes));
    }

    @Override
    public void setPluginDecoderWhiteList(String white_list) {
    }

    @Override
    public void setVideoScreen(int isOpen) {
        if (frameView != null) {
            frameView.setVisibility(isOpen == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void defaultOnKeyDown(int keyCode, KeyEvent event) {
    }

    @Override
    public void defaultOnKeyUp(int keyCode, KeyEvent event) {
    }

    @Override
    public void defaultOnGenericMotionEvent(MotionEvent event) {
    }

    @Override
    public void registerInputDevice(Activity activity) {
    }

    @Override
    public void unRegisterInputDevice(Activity activity) {
    }

    @Override
    public void openNewInputMethod(boolean openNewInputMethod) {
    }

    @Override
    public void onGamePadAxis(int ad, int xAxis, int yAxis, int orientation) {
    }

    @Override
    public void onGamePadButton(int ad, int as, int orientation) {
    }

    @Override
    public void onKeyBoardEvent(int keyCode, int action) {
    }

    @Override
    public void onCustomTouchEvent(MotionEvent motionEvent) {
    }

    @Override
    public void onCustomMouseEvent(int x, int y, int action, int mouseAction) {
    }

    @Override
    public void setCursorMode(int cursorMode) {
    }

    @Override
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public void setGamePadUserIndex(int userIndex) {
    }

    @Override
    public String getExtData() {
        return "";
    }

    @Override
    public String getBizData() {
        return "";
    }

    @Override
    public void customOperatorForType(String type) {
    }

    @Override
    public void openVerificationForLastGameData(boolean isGrantVerify) {
    }

    @Override
    public void setReceiveDateTime(Context context, int receiveDateTime) {
    }

    @Override
    public void setAVLagThreshold(int audio_s, int video_s) {
    }

    @Override
    public void extraGetMethod(WLCGResultListener resultListener) {
        resultListener.error(-1, "not supported");
    }

    /** The stored stream settings as JSON. */
    @Override
    public void getBitrateConfig(WLCGResultListener resultListener) {
        resultListener.succes("{\"bitrate\":" + bitrate + ",\"fps\":" + fps + "}");
    }

    /** No nodes: nothing is pinged here. */
    @Override
    public void getNodeList(WLCGResultListener resultListener) {
        resultListener.succes("[]");
    }

    @Override
    public void extraSetMethod(int intKey, int intValue, WLCGResultListener resultListener) {
        resultListener.error(-1, "not supported");
    }

    @Override
    public void extraSetMethod(int intKey, String stringValue, WLCGResultListener resultListener) {
        resultListener.error(-1, "not supported");
    }

    @Override
    public void extraSetMethod(int intKey, boolean stringValue, WLCGResultListener resultListener) {
        resultListener.error(-1, "not supported");
    }

    @Override
    public void sendStrToClipboard(String str) {
    }

    @Override
    public void openSuperResolution(boolean isOpen) {
    }

    @Override
    public void openSensor(boolean isOpenSensor) {
    }

    @Override
    public void enableLowDelayAudio(boolean isEnable) {
    }

    @Override
    public void openTouchForSurfaceView(boolean isOpenTouch) {
    }

    @Override
    public void switchDataRetransmission(boolean value) {
    }

    @Override
    public void switchForwardErrorCorrection(boolean value) {
    }

    @Override
    public void openAutoReconnectServer(boolean isAutoReconnectServer) {
    }

    @Override
    public void directConnection(String serverip, String isPrivate, String root, String isHttps) {
    }

    @Override
    public void reconnectServer() {
    }

    @Override
    public String getSDKVersion() {
        return "stand-in";
    }

    @Override
    public boolean isUDPConnected() {
        return frameView != null && !paused;
    }

    @Override
    public void setCustomSensorParameter(double deltaX, double deltaY) {
    }
}
