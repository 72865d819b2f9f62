/*
 * Declares only method signatures, with no fields or default bodies, so all behaviour comes from
 * an implementing class. The docs name init for setup, startGame with a listener for in-game
 * callbacks, and exitGame and unRegisterEvent for teardown, while onPause and onResume follow the
 * host's foreground changes. Input can be forwarded either as platform KeyEvent and MotionEvent
 * objects or as raw int codes. Several queries report through a WLCGResultListener instead of
 * returning a value.
 */
package com.sytarix.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;

/**
 * Description:对外使用的接口，包括SDK初始化，启动游戏。以及sdk中需要sdkuser进行调用的相关接口。
 */
public interface WLCGGame {
    /**
     * 设置是否调试模式
     *
     * @param isDebugMode
     */
    void openDebug(boolean isDebugMode);

    /**
     * 初始化sdk
     *
     * @param tapId
     * @param application
     * @param mark
     * @param appSecret
     */
    void init(String tapId, Application application, String mark,String appSecret);

    /**
     * 初始化sdk
     *
     * @param application
     * @param appId
     * @param appSecret
     */
    @Deprecated
    void init(Application application, String appId, String appSecret);

    /**
     * 开始游戏
     *
     * @param activity
     * @param rlMessage
     * @param gameId
     * @param token
     * @param callback  游戏过程中的回调
     */

    void startGame(Activity activity, FrameLayout rlMessage, int gameId, String token, final WLCGGameListener callback);

    /**
     * Takes no arguments and returns nothing, so any effect is up to the implementation.
     */
    void keepAliveForGame();

    /**
     * Text goes out through sendMSGToGame and comes back from getMessageForGame; sendDataToGame
     * further down carries raw bytes with an int type tag instead.
     */
    void sendMSGToGame(String data);

    public String getMessageForGame();

    /**
     * 游戏退出时调用
     */
    public void exitGame();

    /**
     * @param isForceStop 强制退出。
     */
    void exitGame(boolean isForceStop);

    /**
     * 游戏界面卸载的时候调用
     */
    public void unRegisterEvent();

    /**
     * Takes a numeric code paired with a string value.
     */
    public void reportToPaasInPlugin(int code, String value);

    /**
     * 是否自适应码率
     *
     * @param isOpen 1 是，0否
     */
    public void autoBitrateAdjust(int isOpen);

    /**
     * 前后台切换时通知暂时流
     */
    public void onPause();

    /**
     * The counterpart of onPause, for when the host returns to the foreground.
     */
    public void onResume();

    void OpenVibration(boolean open);

    int getMediaCodecType();

    void setDecodeFailedTime2Report(int num);

    /**
     * Width and height are passed as two separate ints.
     */
    void setGameResolution(int x, int y);

    /**
     * Unlike setBitrate, this takes a level rather than a raw value and returns a String.
     */
    String setBitrateByLevel(int level);

    void setFps(int fps);

    /**
     * A single-value form; a second overload below takes separate audio and video values.
     */
    void setAVLagThreshold(int threshold);

    void sendDataToGame(byte[] bytes, int type);

    void setPluginDecoderWhiteList(String white_list);

    /**
     * 打开关闭转屏发包优化
     *
     * @param isOpen
     */
    void setVideoScreen(int isOpen);

    /**
     * These three take the platform's own event objects, while onKeyBoardEvent and the gamepad
     * methods take plain int codes.
     */
    void defaultOnKeyDown(int keyCode, KeyEvent event);

    void defaultOnKeyUp(int keyCode, KeyEvent event);

    void defaultOnGenericMotionEvent(MotionEvent event);

    /**
     * Paired with unRegisterInputDevice; both take the Activity whose input devices are concerned.
     */
    public void registerInputDevice(Activity activity);

    public void unRegisterInputDevice(Activity activity);

    public void openNewInputMethod(boolean openNewInputMethod);

    /**
     * usb游戏手柄左右摇杆事件
     */
    void onGamePadAxis(int ad, int xAxis, int yAxis, int orientation);

    /**
     * usb游戏手柄事件
     * 输入设备num对应设备 ad代表keycode，as代表动作，1按下 0抬起
     */
    void onGamePadButton(int ad, int as, int orientation);


    /**
     * 发送usb键盘输入事件
     **/
    void onKeyBoardEvent(int keyCode, int action);

    void onCustomTouchEvent(MotionEvent motionEvent);
    /**
     * Mouse input comes as plain coordinates and two separate action codes, not as a MotionEvent.
     */
    void onCustomMouseEvent(int x, int y, int action, int mouseAction);

    /**
     * 设置鼠标显示模式  0 默认隐藏 1 显示
     */
    void setCursorMode(int cursorMode);

    void setBitrate(int bitrate);

    /**
     * 设置游戏手柄索引  需要在启动游戏成功后设置  startGame成功回调中有游戏信息 只支持1/2/3/4四个玩家  0 取消索引
     */
    void setGamePadUserIndex(int userIndex);

    /**
     * 获取上一次进入游戏成功的验证信息
     * @return
     */
    public String getExtData();


    /**
     * 获取进入进入游戏时的验证信息
     * @return
     */
    String getBizData();

    public void customOperatorForType(String type);

    public void openVerificationForLastGameData(boolean isGrantVerify);

    /**
     * The only setter here that also takes a Context.
     */
    void setReceiveDateTime(Context context, int receiveDateTime);


    /**
     * Overload of setAVLagThreshold with audio and video values given separately.
     */
    void setAVLagThreshold(int audio_s, int video_s);

    /**
     * 获取上一次结束游戏的信息
     */
    public void extraGetMethod(WLCGResultListener resultListener);

    /**
     * Like extraGetMethod, these return nothing and deliver their result through the listener.
     */
    void getBitrateConfig(WLCGResultListener resultListener);
    void getNodeList(WLCGResultListener resultListener);

    /**
     * 游戏额外通知方式，设置和获取值
     */
    void extraSetMethod(int intKey, int intValue, WLCGResultListener resultListener);
    /**
     * The extraSetMethod overloads share an int key and a listener, differing only in whether the
     * value is an int, a String or a boolean.
     */
    void extraSetMethod(int intKey, String stringValue, WLCGResultListener resultListener);
    void extraSetMethod(int intKey, boolean stringValue, WLCGResultListener resultListener);

    void sendStrToClipboard(String str);

    /**
     * 是否支持超分，true 支持 false不支持
     * @param isOpen
     */
    void openSuperResolution(boolean isOpen);

    void openSensor(boolean isOpenSensor);

    /**
     * 开启低延时音频，默认不开启，赋值TRUE开启
     */
    public void enableLowDelayAudio(boolean isEnable);


    public void openTouchForSurfaceView(boolean isOpenTouch);

    public void switchDataRetransmission(boolean value);

    /**
     * Fec控制
     * @param value
     */
    public void switchForwardErrorCorrection(boolean value);

    /**
     * 打开自动进行重连
     */
    void openAutoReconnectServer(boolean isAutoReconnectServer);

    /**
     * 尝试直连
     * @param serverip  直连ip
     * @param isPrivate 是否固定IP
     * @param root   根目录
     * @param isHttps  是否下发https
     */
    void directConnection(String serverip, String isPrivate, String root, String isHttps);
    /**
     * 重连 换节点和不换节点重连
     */
    public void reconnectServer();

    /**
     * 获取sdk当前版本号
     * @return
     */
    public String getSDKVersion();

    /**
     * 判断UDP连接状态
     * @return
     */
    public boolean isUDPConnected();

    /**
     * Takes two doubles, one per axis delta.
     */
    public void setCustomSensorParameter(double deltaX, double deltaY);
}
